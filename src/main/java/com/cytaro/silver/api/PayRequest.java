/*
 * Sends a form-encoded POST on the calling thread with a plain URLConnection and returns the
 * response body as one string, or an empty string if the call fails before any line is read.
 */
package com.cytaro.silver.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class PayRequest{

    public  static  String sendPost(String url, String param){
        PrintWriter out=null;
        BufferedReader in=null;
        String result="";
        try {
            URL realUrl=new URL(url);
            URLConnection conn=realUrl.openConnection();
            /*  添加 header */
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out=new PrintWriter(conn.getOutputStream());
            //  发送请求参数
            out.print(param);

            // Flushing pushes the params out before getInputStream, which then waits for the
            // reply.
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line=in.readLine()) != null){
                // readLine strips line endings, so a two-line body "a\nb" comes back as "ab".
                result+=line;
            }
        }catch (Exception e){
            System.out.println("发送 POST 请求出现异常！"+e);
            e.printStackTrace();

        }finally {
            try {
                if (out != null){
                    out.close();
                }
                if (in != null){
                    in.close();

                }
            }catch (IOException ex){
                ex.printStackTrace();
            }


        }
        // On an exception, the lines read so far are returned, or "" if there were none.
        return result;
    }

}
