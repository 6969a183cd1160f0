/*
 * Carries one rating of an answer to the server: the bill number, question, answer, referenced
 * files and a one-letter type, plus the category codes and free text given with negative feedback.
 */
package kd.bos.assistant.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答评价数据
 */
public class RatingDataInfo {

    private String billNumber;
    private String question;
    private String answer;
    private List<RefFileInfo> refFileInfoList;
    // 评价类型：A 无引用、B 有帮助、C 无帮助、D 有引用、E 出错、F 停止
    private String type;
    // 差评反馈类型
    private List<String> fdbkType = new ArrayList<>();
    // 差评反馈内容
    private String fdbkDesc;

    public RatingDataInfo(String billNumber, String question, String answer, List<RefFileInfo> refFileInfoList, String type) {
        this.billNumber = billNumber;
        this.question = question;
        this.answer = answer;
        // A null reference list becomes an empty list, so getRefFileInfoList never returns null
        // for objects built here.
        this.refFileInfoList = refFileInfoList != null ? refFileInfoList : new ArrayList<>(0);
        this.type = type;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public List<RefFileInfo> getRefFileInfoList() {
        // Returns the stored list itself, so changes made by a caller affect this object.
        return refFileInfoList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getFdbkType() {
        return fdbkType;
    }

    public void setFdbkType(List<String> fdbkType) {
        // Null is replaced by a fresh empty list instead of being stored, so getFdbkType stays
        // non-null.
        this.fdbkType = fdbkType != null ? fdbkType : new ArrayList<>();
    }

    public String getFdbkDesc() {
        return fdbkDesc;
    }

    public void setFdbkDesc(String fdbkDesc) {
        this.fdbkDesc = fdbkDesc;
    }
}
