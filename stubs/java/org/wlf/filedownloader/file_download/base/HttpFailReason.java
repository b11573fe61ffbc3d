// Stand-in for FileDownloader's failure reason: a type (the TYPE_ constants) and a message.
package org.wlf.filedownloader.file_download.base;

public class HttpFailReason {
    public static final String TYPE_NETWORK_DENIED = "TYPE_NETWORK_DENIED";
    public static final String TYPE_NETWORK_TIMEOUT = "TYPE_NETWORK_TIMEOUT";

    private final String type;
    private final String message;

    public HttpFailReason(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
