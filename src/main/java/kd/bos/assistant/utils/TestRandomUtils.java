/*
 * Produces simple random test values: an int from 0 to 99, a fixed block of text with such an int
 * inside a Java print statement, and one character picked at random from a fixed text constant.
 * The methods are static and share no mutable state, and getRandomSystemStr builds on
 * getRandomNumber.
 */
package kd.bos.assistant.utils;

import java.util.Random;

/**
 * 随机数工具类
 */
public class TestRandomUtils {


    /**
     * Pool for getRandomChineseCharacter; every char position in it is a candidate, punctuation
     * and line breaks included.
     */
    private static final String CHINESE_CHARACTERS = "这是一个伟大的时代所以我们非常幸福，谢谢你这段代码位于 ToolWindowTabHelper 类中，主要负责处理插件状态变化时的逻辑。具体来说，当插件状态发生变化时，会根据当前是否已登录来更新工具窗口的内容。\n"
            + "首先，在 onPluginStatusChange 方法中，通过调用 LogManager.info 记录日志，表明方法被调用。然后，调用 contentManager.removeAllContents(true) 清空内容管理器中的所有内容。\n"
            + "接下来，判断 LoginService.isLogin() 是否为 true。如果是，则创建一个名为 chatContent 的内容对象，并将其添加到内容管理器中。同时，如果 selectChat 参数为 true，则使用 ThreadManager.getInstance().runDelayUiThreadSave 在延迟一段时间后（这里是 10 毫秒），将选中的内容设置为 chatContent。\n"
            + "如果 LoginService.isLogin() 为 false，则创建一个名为 loginPanel 的内容对象，并将其添加到内容管理器中。\n"
            + "在这段代码中，有一个值得注意的地方是，使用了 ThreadManager.getInstance().runDelayUiThreadSave 来延迟设置选中内容。这是因为在主线程中直接更新 UI 可能会导致界面卡顿或者不流畅，而使用延迟执行的方式可以确保 UI 更新在合适的时机进行。";

    /**
     * 获取随机数
     *
     * @return {@link int}
     */
    public static int getRandomNumber() {
        // Math.random() lies in [0, 1), so the product lies in [0, 100) and the cast truncates:
        // 0.987 gives 98.7 and then 98, never 100.
        return (int) (Math.random() * 100);
    }

    /**
     * 获取随机数SysStr
     *
     * @return {@link String}
     */
    public static String getRandomSystemStr() {
        int num = getRandomNumber();
        // Only the number between the quotes changes from call to call; all the text after the
        // statement is constant.
        String str = "System.out.println( \"HYC-replace!"+num+" \");这段代码位于 ToolWindowTabHelper 类中，主要负责处理插件状态变化时的逻辑。具体来说，当插件状态发生变化时，会根据当前是否已登录来更新工具窗口的内容。\n"
                + "首先，在 onPluginStatusChange 方法中，通过调用 LogManager.info 记录日志，表明方法被调用。然后，调用 contentManager.removeAllContents(true) 清空内容管理器中的所有内容。\n"
                + "接下来，判断 LoginService.isLogin() 是否为 true。如果是，则创建一个名为 chatContent 的内容对象，并将其添加到内容管理器中。同时，如果 selectChat 参数为 true，则使用 ThreadManager.getInstance().runDelayUiThreadSave 在延迟一段时间后（这里是 10 毫秒），将选中的内容设置为 chatContent。\n"
                + "如果 LoginService.isLogin() 为 false，则创建一个名为 loginPanel 的内容对象，并将其添加到内容管理器中。\n"
                + "在这段代码中，有一个值得注意的地方是，使用了 ThreadManager.getInstance().runDelayUiThreadSave 来延迟设置选中内容。这是因为在主线程中直接更新 UI 可能会导致界面卡顿或者不流畅，而使用延迟执行的方式可以确保 UI 更新在合适的时机进行。";
        return str;
    }
    /**
     * 获取随机汉字
     *
     * @return {@link String}
     */
    public static String getRandomChineseCharacter() {
        Random random = new Random();
        // nextInt(length) returns 0 to length-1, so index + 1 never passes the end; each position
        // is equally likely, so a character that occurs several times is picked more often.
        int index = random.nextInt(CHINESE_CHARACTERS.length());
        return CHINESE_CHARACTERS.substring(index, index + 1);
    }
}
