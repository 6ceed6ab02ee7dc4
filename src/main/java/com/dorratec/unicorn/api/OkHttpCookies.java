/*
 * Lets an OkHttp Cookie, which does not implement Serializable, be stored with Java serialization.
 * writeObject writes the cookie's fields in a fixed order. readObject reads them back in the same
 * order and rebuilds a Cookie into clientCookies. getCookies prefers that rebuilt cookie, so a
 * restored instance and a freshly wrapped one both return a usable cookie.
 */
package com.dorratec.unicorn.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class OkHttpCookies implements Serializable {
    /**
     * Both fields are transient and handled by the custom methods. After deserialization this
     * final field is null, and only clientCookies is set.
     */
    private final transient Cookie cookies;
    private transient Cookie clientCookies;

    public OkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        if (clientCookies!= null){
            bestCookies=clientCookies;
        }
        return bestCookies;
    }

    //自定义序列化
    private void writeObject(ObjectOutputStream out) throws IOException {
        // a restored instance holds its cookie in clientCookies
        Cookie cookies = getCookies();
        // The write order and types must match readObject exactly, or the fields are read into the
        // wrong variables.
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }
    //自定义反序列化
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String)in.readObject();
        String value = (String)in.readObject();
        long expiresAt = in.readLong();
        String domain = (String)in.readObject();
        String path = (String)in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.name(name);
        builder = builder.value(value);
        builder = builder.expiresAt(expiresAt);
        // The host-only flag is restored by choosing hostOnlyDomain or domain, since the builder
        // has no separate setter for it.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        // secure() and httpOnly() take no argument, so they are called only when the stored flag
        // is true.
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }
}
