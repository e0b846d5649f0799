/*
 * Carries a file result: an identifier, one URL and a map from URL strings to Long values, each
 * with a getter and setter.
 */
package velriro.com.clh_channel.model;

import java.io.Serializable;
import java.util.HashMap;

public class ResultBean implements Serializable {
    private String fileId;
    private String fileUrl;
    private HashMap<String, Long> fileUrlMap;
    private String isSuccess;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * The stored map itself is returned, so caller changes alter this bean's map.
     */
    public HashMap<String, Long> getFileUrlMap() {
        return fileUrlMap;
    }

    public void setFileUrlMap(HashMap<String, Long> fileUrlMap) {
        this.fileUrlMap = fileUrlMap;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
