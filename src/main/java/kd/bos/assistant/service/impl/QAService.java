/*
 * Sends chat questions and code commands from the IDE to a remote Q&A HTTP service, polls it until
 * the answer is complete, and passes each answer chunk to the request's callback; it also posts
 * answer ratings. submitChat builds the JSON body through getQAParamObject, picks an endpoint from
 * the command and from whether the configuration is public, and gets a POST with auth headers from
 * getHttpPost. The isCancelled flag links cancel() to the polling loop. Nothing in this class
 * clears the flag, so once cancelled, a later submitChat on the same instance skips polling and
 * goes straight to the finish callback.
 */
package kd.bos.assistant.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.assistant.bean.ChatCallbackType;
import kd.bos.assistant.bean.QARequest;
import kd.bos.assistant.bean.RatingDataInfo;
import kd.bos.assistant.bean.RefFileInfo;
import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.ConfigServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.service.api.IConfigService;
import kd.bos.assistant.service.api.IQAService;
import kd.bos.assistant.utils.PluginUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;

public class QAService extends BaseHttpService implements IQAService {

    /**
     * Set only by cancel() and read before each poll and before most callbacks; being atomic lets
     * cancel() run on another thread while submitChat polls.
     */
    private AtomicBoolean isCancelled = new AtomicBoolean(false);

    /**
     * Needs an optional modifier and two words (return type and name), a parameter list without
     * ')' and a brace body without '}'. The lazy wildcards let any text come before and after it.
     * Example: "public int f(int a) { return a; }" matches, because the group takes "public", the
     * words take "int" and "f", the parameter list takes "int a" and the body takes " return a; ".
     */
    private static final String METHOD_REGEX = ".*?\\b(public|protected|private|static|final|abstract|native|synchronized|transient|volatile)?\\s+\\w+\\s+\\w+" + "\\s*\\([^\\)]*\\)\\s*" + "\\{[^\\}]*\\}" + ".*?";

    /**
     * Used only by getHttpPost to create the auth service that supplies the token.
     */
    private Project project;

    public QAService(Project project) {
        this.project = project;
    }


    /**
     * Reports every outcome through the request callback rather than by throwing. Codes: -400 for
     * a rejected method definition or service error 104, -200 for service errors 200 or 401, -100
     * for other HTTP or service errors, -1 for exceptions, and 0 for answer chunks and the finish.
     */
    @Override
    public void submitChat(@NotNull QARequest request) {

        JSONObject paramsObject = getQAParamObject(request);
        // A null or blank command is handled the same as the normal chat command in each branch
        // below.
        String command = request.getData().getCommand();

        // 发给问答服务的对象格式，普通问答和其他指令的key不同
        String question = paramsObject.getString("context");
        // question holds whichever key getQAParamObject filled, and it is echoed back in every
        // callback.
        if (CodeCommandManager.NORMAL_COMMAND.equals(command) || StringUtils.isBlank(command)) {
            question = paramsObject.getString("question");
        }

        // 问答功能Java方法校验
        if (PluginUtils.qaValidate() && validateMethodDefinition(question)) {
            // The request is rejected before any network call when validation is on and the whole
            // text matches a method definition.
            request.getCallBack().onCallBack(new QARequest.CallbackData(-400, question, LocaleManager.get("chat.no.code"), ChatCallbackType.ERROR));
            return;
        }

        // Declared outside try so that finally can close it.
        CloseableHttpClient httpClient = null;

        try {
            httpClient = HttpClientBuilder.create().build();

            StringEntity entity = new StringEntity(paramsObject.toString(), UTF_8);

            IConfigService configService = ConfigServiceFactory.createConfigService();

            // Commands use this endpoint; normal questions use a polling endpoint whose path
            // differs between public and non-public configurations.
            String kapi = "kapi/v2/sysext/doprocess";
            if (CodeCommandManager.NORMAL_COMMAND.equals(command) || StringUtils.isBlank(command)) {
                kapi = "kapi/v2/5s2f/sysext/cloudcommunity/developer/qaPolling";

                if (!configService.isPublic()) {
                    kapi = "kapi/v2/devgptas/qaPolling";
                }
            }

            // The same POST, with the same body, is executed again on every poll.
            HttpPost httpPost = getHttpPost(kapi, entity);

            CloseableHttpResponse response;
            // Keeps only the last non-empty reference list seen; it is attached to the final
            // finish callback.
            List<RefFileInfo> refFileInfoList = new ArrayList<>();

            // The loop stops on cancellation, on an end flag, on a one-shot answer, or by
            // returning on an error.
            while (!isCancelled()) {
                response = httpClient.execute(httpPost);

                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    LogManager.error(QAService.class, response.toString());

                    // Once the request is cancelled, HTTP errors are only logged and not reported.
                    if (!isCancelled()) {
                        request.getCallBack().onCallBack(new QARequest.CallbackData(-100, question, response.toString(), ChatCallbackType.ERROR));
                    }
                    return;
                }

                String responseBody = EntityUtils.toString(response.getEntity());
                JSONObject jsonObject = JSON.parseObject(responseBody);
                // If the status key is absent, unboxing the null Boolean throws, and the catch
                // below reports it as -1.
                if (!jsonObject.getBoolean(STATUS_STR)) {
                    // Example: errorCode "401" gives -200, "104" gives -400 and any other value
                    // gives -100. Unlike HTTP errors, these are reported even after cancellation.
                    int callbackDataCode = -100;
                    String errorCode = jsonObject.getString(ERROR_CODE_STR);
                    if ("200".equals(errorCode) || "401".equals(errorCode)) {
                        callbackDataCode = -200;
                    } else if ("104".equals(errorCode)) {
                        callbackDataCode = -400;
                    }
                    request.getCallBack().onCallBack(new QARequest.CallbackData(callbackDataCode, question, jsonObject.getString(MESSAGE_STR), ChatCallbackType.ERROR));
                    return;
                }

                // The service answers in one of two shapes: a nested data object with an end flag,
                // which is streamed over several polls, or a flat value holding the full answer.
                // Anything else ends at once with no reference files.
                JSONObject data = jsonObject.getJSONObject(DATA_STR);
                LogManager.warn(QAService.class, data.toString());
                if (data.containsKey(DATA_STR)) {
                    JSONObject dataLLM = data.getJSONObject(DATA_STR);
                    JSONArray refFileInfoArray = dataLLM.getJSONArray(REF_FILE_LIST);
                    if (!refFileInfoArray.isEmpty()) {
                        refFileInfoList = refFileInfoArray.toJavaList(RefFileInfo.class);
                    }

                    if (!isCancelled()) {
                        request.getCallBack().onCallBack(new QARequest.CallbackData(0, question, dataLLM.getString(LLM_VALUE_STR), ChatCallbackType.STREAM_READ));
                    }

                    // 是否为结束
                    // true 为结束
                    // false 为未结束
                    if (!dataLLM.getBoolean(END_STR)) {
                        // While the end flag is false, the loop waits 50 ms before polling again.
                        Thread.sleep(50);
                    } else {
                        break;
                    }
                } else if (data.containsKey(LLM_VALUE_STR)) {
                    String llmValue = data.getString(LLM_VALUE_STR);
                    // The literal value "end" acts as a terminator and is not forwarded as text.
                    if (!"end".equals(llmValue) && !isCancelled()) {
                        request.getCallBack().onCallBack(new QARequest.CallbackData(0, question, llmValue, ChatCallbackType.STREAM_READ));
                    }
                    // 单次返回完整回答，不再轮询
                    break;
                } else {
                    // Returns directly so that the finish callback after the loop is not sent a
                    // second time.
                    request.getCallBack().onCallBack(new QARequest.CallbackData(0, question, StringUtils.EMPTY, ChatCallbackType.STREAM_FINISH));
                    return;
                }
            }

            // Reached after a break or a cancelled loop, and sent even when cancelled, unlike the
            // chunk callbacks.
            QARequest.CallbackData callbackData = new QARequest.CallbackData(0, question, StringUtils.EMPTY, ChatCallbackType.STREAM_FINISH);
            if (!refFileInfoList.isEmpty()) {
                for (RefFileInfo refFileInfo : refFileInfoList) {
                    callbackData.addRefFileInfoList(refFileInfo);
                }
            }
            request.getCallBack().onCallBack(callbackData);
        } catch (IOException | RuntimeException | InterruptedException e) {
            // This also catches an interruption of the poll sleep and a failure from URI.create in
            // getHttpPost.
            LogManager.error(QAService.class, e.toString());
            if (!isCancelled()) {
                request.getCallBack().onCallBack(new QARequest.CallbackData(-1, question, e.getMessage(), ChatCallbackType.ERROR));
            }
        } finally {
            // A failure to close is only logged, so it never replaces the result already reported.
            if (null != httpClient) {
                try {
                    httpClient.close();
                } catch (IOException e) {
                    LogManager.error(QAService.class, e.toString());
                }
            }
        }
    }

    /**
     * Posts the rating to the feedback endpoint. Results and failures are only logged, nothing
     * reaches the caller, and only IOException is caught.
     */
    @Override
    public void onChatRating(RatingDataInfo ratingDataInfo) {
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            StringEntity entity = getRatingStringEntity(ratingDataInfo);

            IConfigService configService = ConfigServiceFactory.createConfigService();
            String kapi = "kapi/v2/5s2f/devgptas/qaFeedback";
            if (!configService.isPublic()) {
                kapi = "kapi/v2/devgptas/qaFeedback";
            }
            HttpPost httpPost = getHttpPost(kapi, entity);

            CloseableHttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                LogManager.error(QAService.class, response.toString());
                return;
            }

            String responseBody = EntityUtils.toString(response.getEntity());
            JSONObject jsonObject = JSON.parseObject(responseBody);
            if (!jsonObject.getBoolean(STATUS_STR)) {
                LogManager.warn(QAService.class, jsonObject.getString(MESSAGE_STR));
            }
        } catch (IOException e) {
            LogManager.error(QAService.class, e.getMessage());
        }
    }

    /**
     * Builds the feedback body; knlIds lists the reference file ids, so two references with ids
     * "a" and "b" give ["a","b"]. The reference list must not be null, because the for-each loop
     * would throw.
     */
    @NotNull
    private static StringEntity getRatingStringEntity(RatingDataInfo ratingDataInfo) {
        JSONObject paramsObject = new JSONObject();
        paramsObject.put("question", ratingDataInfo.getQuestion());
        paramsObject.put("answer", ratingDataInfo.getAnswer());
        paramsObject.put("type", ratingDataInfo.getType());
        paramsObject.put("grouptype", "cosmic_qa");
        paramsObject.put("billNo", ratingDataInfo.getBillNumber());

        List<String> refIds = new ArrayList<>(0);
        for (RefFileInfo refFileInfo : ratingDataInfo.getRefFileInfoList()) {
            refIds.add(refFileInfo.getId());
        }
        paramsObject.put("knlIds", refIds);
        paramsObject.put("clientType", 2); // IDEA clientType = 2
        paramsObject.put("uid", System.getProperty("user.name")); // 系统用户名
        // 差评反馈类型、反馈内容文本
        paramsObject.put("fdbkType", new JSONArray(ratingDataInfo.getFdbkType()));
        paramsObject.put("fdbkDesc", ratingDataInfo.getFdbkDesc());
        return new StringEntity(paramsObject.toString(), UTF_8);
    }

    /**
     * The token goes in the developer-token header only for public polling calls; every other
     * call, including public feedback, uses the access-token header.
     */
    @NotNull
    private HttpPost getHttpPost(String kapi, StringEntity entity) {
        IAuthService iAuthService = AuthServiceFactory.createAuthService(project);
        IConfigService configService = ConfigServiceFactory.createConfigService();
        HttpPost httpPost = new HttpPost();
        // kapi has no leading slash, so the configured base URL must end with one to form a valid
        // path.
        String uri = configService.getQAServiceUrl() + kapi;
        // public IDE端token格式
        if (configService.isPublic() && kapi.contains("qaPolling")) {
            httpPost.addHeader(DEVELOPER_TOKEN_STR, iAuthService.getToken());
        } else {
            httpPost.addHeader(ACCESS_TOKEN_STR, iAuthService.getToken());
        }
        httpPost.setURI(URI.create(uri));
        httpPost.addHeader(CONTENT_TYPE_STR, CONTENT_TYPE_VALUE);

        httpPost.setConfig(getRequestConfig());
        httpPost.setEntity(entity);
        return httpPost;
    }

    /**
     * Builds the request body for submitChat; the body key for the text ("question" or "context")
     * must match the key submitChat reads back.
     */
    @NotNull
    private JSONObject getQAParamObject(@NotNull QARequest request) {
        TriggerDataInfo dataInfo = request.getData();
        String chatSessionId = dataInfo.getChatSessionId();

        // 问答服务接口入参
        String requestId = dataInfo.getMessageId();
        JSONObject jsonObject = new JSONObject();

        IConfigService configService = ConfigServiceFactory.createConfigService();
        // The OS user name is sent as uid only for non-public configurations.
        if (!configService.isPublic()) {
            // TODO:不能获取真实用户名，默认用户
            String uid = System.getProperty("user.name");
            jsonObject.put("uid", uid);
            LogManager.info(QAService.class, "uid:" + uid);
        }

        jsonObject.put("chatSessionId", chatSessionId);
        jsonObject.put("requestId", requestId);
        jsonObject.put("clientType", 2); // IDEA clientType = 2

        String command = dataInfo.getCommand();
        // promptTemplateType and action are sent only for a non-empty command; the normal command
        // maps to 0.
        if (StringUtils.isNotEmpty(command)) {
            int promptTemplateType = getPromptTemplateType(command);

            // 传 promptTemplateType 告诉问答服务采用哪一套提示词，1：生成代码；2：生成注释；3：优化代码；4：解释代码
            jsonObject.put("promptTemplateType", promptTemplateType);
            jsonObject.put("action", command);
        }

        StringBuilder questionBuilder = new StringBuilder();
        String question = request.getData().getInput();
        if (StringUtils.isNotEmpty(question)) {
            questionBuilder.append(question);
        }

        // 指令编辑其中的代码，发给问答服务进行处理
        if (CodeCommandManager.isNeedSelected(command)) {
            // Selected editor code goes after a newline, below any typed input.
            questionBuilder.append("\n").append(dataInfo.getEditorFileInfo().getSelected());
        }

        // Code generation with no typed input uses the selection as its prompt, so empty input
        // gives "\n" followed by the selection.
        if (CodeCommandManager.CODE_GEN_COMMAND.equals(command) && StringUtils.isEmpty(question)) {
            questionBuilder.append("\n").append(dataInfo.getEditorFileInfo().getSelected());
        }

        // 普通问答与指令使用不同的入参key
        if (CodeCommandManager.NORMAL_COMMAND.equals(command) || StringUtils.isBlank(command)) {
            // Normal questions also carry the fixed number "cosmic_qa".
            jsonObject.put("number", "cosmic_qa");
            jsonObject.put("question", questionBuilder.toString());
        } else {
            jsonObject.put("context", questionBuilder.toString());
        }
        return jsonObject;
    }

    /**
     * Maps a command to its prompt set; any other command, including null, gives 0.
     */
    private static int getPromptTemplateType(String command) {
        int promptTemplateType = 0;
        if (CodeCommandManager.COMMENT_COMMAND.equals(command)) {
            promptTemplateType = 2;
        } else if (CodeCommandManager.CODE_EXPLAIN_COMMAND.equals(command)) {
            promptTemplateType = 4;
        } else if (CodeCommandManager.CODE_OPTIMIZE_COMMAND.equals(command)) {
            promptTemplateType = 3;
        } else if (CodeCommandManager.CODE_GEN_COMMAND.equals(command)) {
            promptTemplateType = 1;
        }
        return promptTemplateType;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled.get();
    }

    @Override
    public void cancel() {
        isCancelled.set(true);
    }

    /**
     * Blank input returns false. Line breaks are removed without adding a space, so "public int
     * f()\n{ }" becomes "public int f(){ }" and still matches. The pattern is compiled again on
     * every call.
     */
    public static boolean validateMethodDefinition(String input) {
        if (StringUtils.isBlank(input)) {
            return false;
        }

        // 创建正则表达式模式对象
        Pattern pattern = Pattern.compile(METHOD_REGEX);

        // 预处理输入字符串，移除换行符和回车符并将不间断空格替换为普通空格
        String preprocessedInput = input.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\u00A0", " ");

        // 创建匹配器对象
        Matcher matcher = pattern.matcher(preprocessedInput);

        // 判断输入是否完全匹配方法定义的正则表达式
        return matcher.matches();
    }

}
