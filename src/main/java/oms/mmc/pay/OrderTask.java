package oms.mmc.pay;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 待重新提交的订单请求（序列化保存到任务目录，由 OrderTaskStore 重发）。
 */
public class OrderTask implements Serializable {

    private static final long serialVersionUID = 6032771812437196532L;

    private final String url;
    private final String method;
    private final HashMap<String, String> params;

    public OrderTask(String url, String method, HashMap<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * The file name the task is stored under: the same url, method and params always give the same
     * key, so one request is queued once.
     */
    public String getKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(url);
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return "task_" + Integer.toHexString(sb.toString().hashCode()) + "_" + Integer.toHexString(sb.length());
    }
}
