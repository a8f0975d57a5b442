package com.vallalor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class NetUtils {

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Builds "key=value&..." from the bean's public getters (inherited ones too), UTF-8 URL-encoded
     * and sorted by key. The key is the property name as the field is named: getCHK_VERSION gives
     * CHK_VERSION, getShareToType gives shareToType. Null values are left out.
     */
    public static String toQueryString(Object bean) {
        Map<String, String> params = new TreeMap<>();
        if (bean != null) {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                if (!name.startsWith("get") || name.length() == 3 || name.equals("getClass")
                        || method.getParameterTypes().length != 0
                        || Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                try {
                    Object value = method.invoke(bean);
                    if (value != null) {
                        params.put(propertyName(name.substring(3)), String.valueOf(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * The JavaBeans rule: the first letter is lowered unless the first two are both upper case.
     */
    private static String propertyName(String name) {
        if (name.length() > 1 && Character.isUpperCase(name.charAt(0))
                && Character.isUpperCase(name.charAt(1))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
