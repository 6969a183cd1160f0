/*
 * Saves the text of a chat code block as a new file and opens it. Inside one write command it
 * builds an in-memory PSI file named from the content. It then picks a target directory: the
 * folder of the first selected editor file, or else the project root. If that folder already has a
 * file with the same name it refuses; otherwise it adds the file there and opens it with focus.
 */
package kd.bos.assistant.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;

import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.ui.panel.conversation.message.CodeTextField;
import kd.bos.assistant.utils.NotificationUtils;

import org.jetbrains.annotations.NotNull;

/**
 * @Description 创建代码文件
 */
public class CreateCodeFileAction extends BaseAnAction {

    /**
     * Source of the code text and its file type; both are read each time the action runs.
     */
    private CodeTextField codeTextField;

    public CreateCodeFileAction(CodeTextField codeTextField) {
        this.codeTextField = codeTextField;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        // PSI and file system changes must run inside a write command, which also makes the
        // creation a single undoable step.
        WriteCommandAction.runWriteCommandAction(project, "create code file", "KD AI Coding", () -> {
            PsiFile file = createFile(project, codeTextField.getFileType(), codeTextField.getText());
            VirtualFile directory = getDir(project);
            // 检查目录中是否存在同名文件
            if (directory == null || directory.findChild(file.getName()) != null) {
                NotificationUtils.showInfoNotification(project, LocaleManager.get("ui.chat.codeCreateFile.fail.tipText"));
                return;
            }
            PsiDirectory psiDirectory = PsiManager.getInstance(project).findDirectory(directory);
            if (psiDirectory != null) {
                // 保存文件
                PsiFile afterAdded = (PsiFile) psiDirectory.add(file);
                // 打开文件
                Optional.ofNullable(afterAdded).map(PsiFile::getVirtualFile).ifPresent(virtualFile -> {
                    // true moves focus into the opened editor.
                    FileEditorManager.getInstance(project).openFile(virtualFile, true);
                });
            }
        });
    }

    /**
     * 获取当前文件目录
     */
    private VirtualFile getDir(Project project) {
        String basePath = project.getBasePath();
        // Without a base path no directory is found, so no file is created.
        if (basePath == null) {
            return null;
        }

        VirtualFile directory = LocalFileSystem.getInstance().findFileByNioFile(Paths.get(basePath));
        if (directory == null) {
            return null;
        }
        // 使用FileEditorManager获取当前打开的文件
        VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
        // 检查是否有打开的文件
        if (files.length > 0) {
            // Only the first selected file counts; for example, with src/A.java selected, the new
            // file goes into src.
            directory = files[0].getParent();
        }
        return directory;
    }

    /**
     * 创建代码文件
     */
    private PsiFile createFile(Project project, FileType fileType, String content) {
        PsiFileFactory psiFileFactory = PsiFileFactory.getInstance(project);
        // Only Java content gets a class-derived name; other file types fall back to the temporary
        // name.
        if ("java".equals(fileType.getDefaultExtension())) {
            // 含有 "public [final|abstract] class|interface|enum|record {className}"
            String pattern = "public (?:(?:final|abstract) )*(?:class|interface|enum|record) (\\w+)";
            // 创建 Pattern 对象
            Pattern p = Pattern.compile(pattern);
            // 现在创建 Matcher 对象
            Matcher m = p.matcher(content);
            // Uses the first match, and the pattern needs single spaces. For example, "public
            // final class OrderService {" yields OrderService.java, while "public static class X"
            // does not match.
            if (m.find()) {
                return psiFileFactory.createFileFromText(m.group(1) + "." + fileType.getDefaultExtension(), fileType, content);
            }
        }
        // Fallback name built from the current time in milliseconds plus the type's default
        // extension.
        return psiFileFactory.createFileFromText("temp_" + System.currentTimeMillis() + "." + fileType.getDefaultExtension(), fileType, content);
    }
}
