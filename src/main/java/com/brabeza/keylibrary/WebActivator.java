/*
 * Posts a license key, name and email as JSON to an activation endpoint over HTTPS and turns the
 * reply into a WebActivationResult. The endpoint comes from the keylibrary.activationUrl system
 * property, or a built-in default when it is unset. A 2xx reply is parsed as SuccessJson and any
 * other status as ErrorJson. Exceptions thrown inside the request block come back as the generic
 * failed result.
 */
package com.brabeza.keylibrary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.StringWriter;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;

/**
 * Activates license keys through the web activation service
 */
@SuppressWarnings("WeakerAccess")
public class WebActivator {
    private String url;

    public WebActivator() {
        // Read once at construction, so changing the property later does not affect existing
        // instances.
        this.url = System.getProperty("keylibrary.activationUrl", "https://activation.example/api/v1/activatedKeys");
    }

    public WebActivationResult Activate(String licenseKey, String name, String email) throws Exception {

        SSLContext sslContext = SSLContexts.createDefault();

        // Limits the handshake to the listed protocol versions, leaves cipher suites at their
        // defaults (null), and checks the server host name against its certificate.
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"}, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

        // try-with-resources closes the client whether the block returns or throws.
        try (CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslsf).build()) {

            //Create the payload object
            JSONObject obj=new JSONObject();
            obj.put("licenseKey",licenseKey);
            obj.put("name",name);
            obj.put("email",email);
            obj.put("source","app");

            StringWriter out = new StringWriter();
            obj.writeJSONString(out);

            String jsonPayload = out.toString();

            StringEntity entity = new StringEntity(jsonPayload);

            //Build up the post request
            HttpPost httpPost = new HttpPost(this.url);
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-type","application/json");

            //The response handler
            ResponseHandler<String[]> responseHandler = new ResponseHandler<String[]>() {
                @Override
                public String[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    //0: response code
                    //1: response body (js json object)
                    String[] responseArray = new String[2];

                    // Reduces the response to its status code and body text. A response without an
                    // entity leaves slot 1 null.
                    int status = response.getStatusLine().getStatusCode();

                    HttpEntity entity = response.getEntity();

                    responseArray[0] = Integer.toString(status);
                    responseArray[1] = entity != null ? EntityUtils.toString(entity) : null;

                    return responseArray;
                }
            };

            //Execute the call
            String[] response = httpClient.execute(httpPost, responseHandler);
            Gson gson = new GsonBuilder().create();

            int responseStatus = Integer.parseInt(response[0]);
            //Success
            if(responseStatus >= 200 && responseStatus < 300) {
                // A null body or a missing activatedKey or activationId makes this line or the
                // success constructor throw, and the catch below turns that into the generic
                // failure.
                SuccessJson s = gson.fromJson(response[1], SuccessJson.class);
                return new WebActivationResult(s.activatedKey, s.activationId);

            }
            //Failure
            else {
                ErrorJson e = gson.fromJson(response[1], ErrorJson.class);
                // The server's HTTP status becomes ErrorCode. A body without errorMsg gives a null
                // ErrorMessage.
                return new WebActivationResult(responseStatus, e.errorMsg);
            }
        } catch (Exception e){
            // Connection, TLS, parsing and empty-field errors raised in the block all end here
            // instead of reaching the caller.
            return new WebActivationResult();
        }
    }




    /* Success*/
    private class SuccessJson {
        /**
         * Gson fills these fields by matching the JSON key names exactly.
         */
        public String activatedKey;
        public String activationId;
    }

    /* Error*/
    private class ErrorJson {
        public String errorMsg;
    }

}
