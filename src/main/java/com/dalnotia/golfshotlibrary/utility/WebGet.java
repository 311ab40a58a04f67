/*
 * Performs HTTP GET, POST and SOAP requests, either synchronously through executeUrlConnection or
 * on an AsyncTask whose result goes to an EventHandler on the UI thread. Every asynchronous
 * overload ends in the byte-array post, which stores the handler and context in fields. It passes
 * headers, URL, body and user agent to execute in that fixed order, and doInBackground reads them
 * back by position. A non-empty body is POSTed and anything else is a GET. Response bytes, or the
 * exception met, travel back in a Result. Being an AsyncTask, each instance can be executed only
 * once.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class WebGet extends AsyncTask<Object, Integer, Object> 
{

    /**
     * Receives either data or an exception. On failure, data, status and headers are null; on
     * success, exception is null. context is the object given to the call.
     */
    public interface EventHandler 
    {
        void onComplete(byte[] data, 
                        StatusLine status,
                        Header[] headers,
                        Exception exception, 
                        Object context);
    }

    public static class Result 
    {
        public byte[] data       = null;
        public Exception exception = null;
        public StatusLine status = null;
        public Header[] headers  = null;
    }

    /**
     * Shared by all instances once filled. The constructor with a Context sets it from a WebView,
     * while the no-argument one leaves it as is, possibly null, in which case no User-Agent header
     * is set.
     */
    static public String WebViewUserAgent = null;

    private EventHandler m_handler = null;
    private Object       m_context = null;

    public WebGet()
    {
    }

    public WebGet(Context parent)
    {
        if (WebViewUserAgent == null)
        {
            // The WebView is created only to read its default agent string. Because of the null
            // check, this happens once per process.
            final WebView view = new WebView(parent);
            WebViewUserAgent = view.getSettings().getUserAgentString();
        }
    }

    public AsyncTask<Object, Integer, Object> post(
            String url,
            byte[] postData,
            Header[] headers, 
            EventHandler handler, 
            Object exContext)
    {
        m_handler = handler;
        m_context = exContext;
        // Positions 0 to 3 are read by doInBackground. The trailing context is not read there,
        // since onPostExecute uses the field instead.
        return this.execute(headers, url, postData, WebViewUserAgent, m_context);
    }

    public AsyncTask<Object, Integer, Object> post(
            String url,
            String postData,
            Header[] headers, 
            EventHandler handler, 
            Object exContext)
    {
        try
        {
            // postData must not be null, as getBytes is called on it. An empty string gives an
            // empty body and therefore a GET.
            return post(url, postData.getBytes("UTF8"), headers, handler,
                    exContext);
        }
        catch (UnsupportedEncodingException e)
        {
            // Utf8 encoding should always be supported!
            return post(url, (byte[]) null, headers, handler,
                    exContext);
        }

    }

    public AsyncTask<Object, Integer, Object> post(
            String url,
            String postData,
            EventHandler handler, 
            Object exContext)
    {
        try
        {
            return post(url, postData.getBytes("UTF8"), null, handler,
                    exContext);
        }
        catch (UnsupportedEncodingException e)
        {
            // Utf8 encoding should always be supported!
            return post(url, (byte[]) null, (Header[]) null, handler,
                    exContext);
        }

    }

    public AsyncTask<Object, Integer, Object> soap(
            String url,
            String soapXml, 
            EventHandler handler, 
            Object exContext)
    {
        // Only a Content-Type header is added, marking the body as UTF-8 XML.
        Header[] headers = new Header[] 
        {
            new BasicHeader(
            HTTP.CONTENT_TYPE, 
            ("text/xml; charset=utf-8"))
        };

        return post(url, soapXml, headers, handler, exContext);
    }

    public AsyncTask<Object, Integer, Object> get(
    String url,
    Header[] headers, 
    EventHandler handler, 
    Object exContext) 
    {
        return post(url, (byte[])null, headers, handler, exContext);
    }

    public AsyncTask<Object, Integer, Object> get(
    String url,
    EventHandler handler, 
    Object exContext) 
    {
        return post(url, (byte[])null, (Header[]) null, handler, exContext);
    }

    public AsyncTask<Object, Integer, Object> get(
    String url,
    EventHandler handler) 
    {
        return get(url, handler, null);
    }

    public AsyncTask<Object, Integer, Object> soap(
    String url, 
    String soapXml,
    EventHandler handler)
    {
        return soap(url, soapXml, handler, null);
    }

    public AsyncTask<Object, Integer, Object> post(
    String url, 
    String postData,
    EventHandler handler)
    {
        return post(url, postData, handler, null);
    }

    /**
     * Synchronous SOAP call on the calling thread, sent with no user agent. If encoding were to
     * fail, it falls back to a bodyless request, which goes out as a GET.
     */
    public static Result executeSoap(String url, String soapXml)
    {
        Header[] headers = new Header[] 
        {
            new BasicHeader(HTTP.CONTENT_TYPE, ("text/xml; charset=utf-8"))
        };

        try
        {
            return executeUrlConnection(
                    url,
                    headers,
                    soapXml.getBytes("UTF8"),
                    null);

        }
        catch (UnsupportedEncodingException e)
        {
            // Utf8 encoding should always be supported!
        }

        return executeUrlConnection(url, headers, null, null);
    }

    public static Result executeUrlConnection(
        String url,
        Header[] headers,
        byte[] postData,
        String useragent)
    {
        Result result = new Result();

        try
        {
            URL urlobj = new URL(url);

            // establish a connection
            HttpURLConnection connection = (HttpURLConnection)urlobj.openConnection();

            connection.setUseCaches(false);        

            // add headers
            if (headers != null) 
            {
                for (int i = 0; i < headers.length; i++) 
                {
                    connection.setRequestProperty(
                    headers[i].getName(),
                    headers[i].getValue());
                }
            }

            if (useragent != null)
            {
                connection.setRequestProperty("User-Agent", useragent);
            }

            if (postData != null && postData.length > 0) 
            {
                // Output is enabled only for a body: with it, a GET would be sent as a POST.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                // The exact body length is declared up front. The body is written and closed
                // before the response is read.
                connection.setRequestProperty("Content-length", String.valueOf(postData.length));

                OutputStream postContent = connection.getOutputStream();
                postContent.write(postData);
                postContent.close();
            }
            else
            {
                connection.setRequestMethod("GET");
            }

            InputStream responseReader;
            try
            {
                responseReader = connection.getInputStream();
            }
            catch(FileNotFoundException e)
            {
                // HttpURLConnection raises FileNotFoundException for a not-found status. It
                // becomes an HttpException carrying the system's bad-URL text, which the outer
                // catch stores in result.exception.
                Resources r = Resources.getSystem();
                throw(new HttpException(r.getString(android.R.string.httpErrorBadUrl), e));
            }
            catch(Exception e)
            {
                // For a 500 status the error stream is read instead, so a SOAP fault body still
                // reaches the caller as data, with no exception. Other failures are rethrown and
                // end up in result.exception.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR)
                {
                    // Read error stream instead
                    responseReader = connection.getErrorStream();
                }
                else
                {
                    throw e;
                }
            }

            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Copies the response in 10 KB chunks until read returns -1.
            final byte buffer[] = new byte[10*1024];
            for(int r = responseReader.read(buffer, 0, buffer.length); 
                    r != -1; 
                    r = responseReader.read(buffer, 0, buffer.length))
            {
                output.write(buffer, 0, r);
            }

            result.data = output.toByteArray();

            responseReader.close();
            output.close();
        }
        catch(Exception e)
        {
            // Any failure, including a malformed URL or a network error, is reported here rather
            // than thrown, and data stays null.
            result.exception = e;
        }

        return result;
    }

    protected Object doInBackground(Object... params) 
    {
        String url = "";
        Header[] headers = null;
        byte[] postData = null;
        String useragent = null;

        // Missing positions keep the defaults: an empty URL, no headers, no body and no user
        // agent.
        if (params.length >= 1)
        {
            headers = (Header[]) params[0];
        }

        if (params.length >= 2)
        {
            url = (String) params[1];
        }

        if (params.length >= 3)
        {
            postData = (byte[]) params[2];
        }

        if (params.length >= 4)
        {
            useragent = (String) params[3];
        }

        return WebGet.executeUrlConnection(
           url,
           headers,
           postData,
           useragent);
    }

    protected void onPostExecute(Object resultIn) 
    {
        // Runs on the UI thread. With no handler set, the result is dropped.
        Result result = (Result) resultIn;

        if (result.exception != null)
        {
            if (m_handler != null)
            {
                m_handler.onComplete(null, null, null, result.exception,
                        m_context);
            }
        }
        else
        {
            if (m_handler != null)
            {
                m_handler.onComplete(result.data, result.status, result.headers, null,
                        m_context);
            }
        }
    }

}
