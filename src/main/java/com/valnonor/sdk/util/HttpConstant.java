/*
 * Groups fixed HTTP settings as compile-time constants: connection pool limits, connect and read
 * timeouts, a retry count, a keep-alive flag, and the charset and content type strings.
 */
package com.valnonor.sdk.util;

public class HttpConstant {

    /**
     * 最大连接数
     */
    public static final int MAX_TOTAL = 10;

    /**
     * 公用连接默认连接数
     */
    public static final int MAX_CONN_PER_ROUTE = 2;

    /**
     *  连接超时时间
     */
    public static final int CONNECT_TIMEOUT = 3000;

    /**
     * 读取超时时间
     */
    public static final int SOCKET_TIMEOUT = 10000;

    /**
     * HTTP重试次数
     */
    public static final int REQ_TIMES = 3;

    /**
     * 长连接
     */
    public static final boolean IS_KEEP_ALIVE = true;

    public static final String UTF8_ENCODE = "UTF-8";

    public static final String APPLICATION_JSON = "application/json";

    public static final String TEXT_XML = "text/xml";
}
