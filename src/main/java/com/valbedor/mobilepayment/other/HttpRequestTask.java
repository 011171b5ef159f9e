/*
 * POSTs a string body to a URL over HTTP or HTTPS and hands the outcome to the rest of the app
 * through AsyGlobalInfo rather than through the return value. work reads sessionID and cookie from
 * AsyGlobalInfo for the headers and stores the response text in netResult. After the call it
 * copies any JSESSIONID cookie back into cookie, so the next request carries the session. Failures
 * and empty replies clear both netResult and currentHttpTask, and BodyProducer streams the body
 * into the request entity.
 */
package com.valbedor.mobilepayment.other;

import com.valbedor.mobilepayment.global.AsyGlobalInfo;
import com.valbedor.mobilepayment.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestTask extends BackgroundTask{
    private String url;
    private String requestBody;

    public HttpRequestTask(TaskListener listener, String url, String body){
        super(listener);
        this.url = url;
        this.requestBody = body;

        // Marks the task as non-silent; the flag is only passed on to TaskListener.onComplete.
        this.silent = false;
    }

    @Override
    public Integer work() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        // Cleared first, so if the setup below throws before the request, netResult stays null
        // rather than holding the previous reply.
        AsyGlobalInfo.netResult = null;

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // An empty key store, loaded from no stream, only feeds the factory constructor; the
        // sockets themselves come from TrustAllSocketFactory's own SSL context.
        trustStore.load(null, null);
        // 使用自定义的SocketFactory.
        SSLSocketFactory socketFactory = new TrustAllSocketFactory(trustStore);
        socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // 设置我们的HttpClient支持HTTP和HTTPS两种模式
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schReg.register(new Scheme("https", socketFactory, 443));
        // Each call builds its own client and connection manager, so the cookie store read below
        // holds only cookies set during this request.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                params, schReg);
        HttpClient httpClient = new DefaultHttpClient(conMgr, params);

        //setting the Connection Timeout
        httpClient.getParams().setIntParameter("http.connection.timeout", 90000);
        // Both values are in milliseconds: 90000 gives a 90 second connect limit, and 1000000
        // allows about 16.7 minutes of read inactivity.
        httpClient.getParams().setIntParameter("http.socket.timeout", 1000000);
        //setting the Socket Buffer size
        httpClient.getParams().setIntParameter("http.socket.buffer-size", 4096);
        HttpPost request = new HttpPost(url.trim());
        request.setHeader("sessionId", AsyGlobalInfo.sessionID);
        request.setHeader("cookie", AsyGlobalInfo.cookie);
        BodyProducer producer = new BodyProducer();
        producer.body = requestBody;
        producer.charset = "utf-8";

        request.setEntity(new EntityTemplate(producer));

        //create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String respContent = null;
        try {
            // BasicResponseHandler returns the body for 2xx statuses and throws for status 300 or
            // above, so an error status lands in the catch and leaves netResult null.
            respContent = httpClient.execute(request, responseHandler);
            LogUtils.i("HttpTask respContent=[" + respContent + "]");
            // An empty or absent body is treated like a failure and clears both shared fields.
            if (respContent == null || respContent.equals("")) {
                AsyGlobalInfo.netResult = null;
                AsyGlobalInfo.currentHttpTask = null;
            } else {
                AsyGlobalInfo.netResult = respContent;
            }
        } catch (Exception e) {
            AsyGlobalInfo.netResult = null;
            AsyGlobalInfo.currentHttpTask = null;
            e.printStackTrace();
        }

        // 获取COOKIE.
        List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            if ("JSESSIONID".equals(cookies.get(i).getName())) {
                AsyGlobalInfo.cookie = "JSESSIONID=" + cookies.get(i).getValue();
                break;
            }
        }
        httpClient.getConnectionManager().shutdown();

        // The response is in AsyGlobalInfo.netResult, not in this value.
        return 0;
    }


    /**
     * Writes body as bytes in the platform default encoding and flushes; body must be set before
     * the entity is sent.
     */
    class BodyProducer implements ContentProducer {
        public String body;
        public String charset;

        public void writeTo(OutputStream out) throws IOException {
            DataOutputStream os = new DataOutputStream(out);
            os.write(body.getBytes());
            os.flush();
        }

    }
}
