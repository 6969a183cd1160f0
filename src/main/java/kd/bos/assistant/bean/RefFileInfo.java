/*
 * Mutable holder describing one reference entry by number, data source id, name, id, segment time
 * and URL. QARequest.CallbackData collects these in its reference list.
 */
package kd.bos.assistant.bean;

public class RefFileInfo {

    private String number;
    private String dataSourceId;
    private String name;
    private String id;
    private String segTime;
    private String url;

    /**
     * Leaves every field null so an entry can be built up through setters, none of which validate
     * their input.
     */
    public RefFileInfo() {
    }

    /**
     * Arguments are assigned in declaration order; none is checked for null or empty.
     */
    public RefFileInfo(String number, String dataSourceId, String name, String id, String segTime, String url) {
        this.number = number;
        this.dataSourceId = dataSourceId;
        this.name = name;
        this.id = id;
        this.segTime = segTime;
        this.url = url;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSegTime(String segTime) {
        this.segTime = segTime;
    }

    public String getNumber() {
        return number;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getName() {
        return name;
    }

    public String getSegTime() {
        return segTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
