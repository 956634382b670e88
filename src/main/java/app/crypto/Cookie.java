package app.crypto;

import java.util.Vector;

/**
 * Cookie data.
 */
public class Cookie extends Record {
    /**
     * Cookie domain.
     */
    public String domain;

    /**
     * Path assigned to this cookie.
     */
    public String path;

    /**
     * Cookie name.
     */
    public String cookieName;

    /**
     * Cookie expiration date.
     */
    public String expires;

    /**
     * Set when the flag component is present in the parsed header.
     */
    public boolean secure;

    /**
     * Cookie value.
     */
    public String cookieValue;

    /**
     * Set for cookies that were not created by parsing a header.
     */
    public boolean httpOnly;

    /**
     * Parses the information in a Set-Cookie header line.
     * @param setCookie raw data from the Set-Cookie header
     * @return parsed line
     */
    public static Cookie parse(String setCookie) {
        // Split the cookie into parts
        Vector parts = HeaderParameter.parseList(setCookie, ';');

        // Cookie information is stored to the cookie in the first component
        if (parts.size() > 0) {
            // Parse pairs in the first part
            HeaderParameter cookieData = (HeaderParameter) parts.elementAt(0);
            // The first part is always read as name=value, even if it looks like an attribute.
            String cookieName = cookieData.name;
            String cookieValue = cookieData.value;

            // Find needed fields
            String cookiePath = HeaderParameter.getValue(parts, StringDecoder.instance.decode("os|d|jc", 10));
            String cookieDomain = HeaderParameter.getValue(parts, StringDecoder.instance.decode("ndalga", 10));
            String cookieExpires = HeaderParameter.getValue(parts, StringDecoder.instance.decode("tdro", 4));

            // Look for the flag component
            boolean cookieSecure = false;
            String cookieToken = StringDecoder.instance.decode("pafsum", 3);
            // Every part is searched from index 0, so a first part whose name matches the flag
            // token also sets the flag. The match ignores case.
            for (int p = 0; p < parts.size(); p++) {
                // Get the next component
                HeaderParameter c = (HeaderParameter) parts.elementAt(p);

                if (cookieToken.equalsIgnoreCase(c.name)) {
                    cookieSecure = true;
                    break;
                }
            }

            // Create the cookie
            return new Cookie(cookieName, cookieValue, cookiePath, cookieDomain, cookieExpires, cookieSecure, false);
        }

        // Cookie not found
        return null;
    }

    /**
     * Creates an empty cookie.
     */
    public Cookie() {
        // Empty strings instead of null let equals and toString run without null checks. httpOnly
        // is true because this cookie was not parsed.
        this("", "", "", "", "", false, true);
    }

    /**
     * Creates a cookie.
     * @param name cookie name
     * @param value cookie value
     * @param path cookie path
     * @param domain cookie domain
     * @param expires cookie expiration date
     * @param secure flag component present
     * @param httpOnly cookie not created by parsing
     */
    public Cookie(String name, String value, String path, String domain, String expires, boolean secure, boolean httpOnly) {
        this.cookieName = name;
        this.cookieValue = value;
        this.path = path;
        this.domain = domain;
        this.expires = expires;
        this.secure = secure;
        this.httpOnly = httpOnly;
    }

    @Override
    public boolean equals(Object obj) {
        // A String argument matches by name alone, so a cookie can be found by its name. This is
        // not symmetric, since String.equals never matches a Cookie.
        if (obj instanceof String) {
            return this.cookieName.equals(obj);
        }
        else if (obj instanceof Cookie) {
            // Compare name, domain and expiration of both cookies
            Cookie c = (Cookie) obj;
            // Path and value are ignored, so cookies differing only there are equal. A null name,
            // domain or expires on this cookie throws NullPointerException.
            return this.cookieName.equals(c.cookieName) && this.domain.equals(c.domain) && this.expires.equals(c.expires);
        }
        else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the name, domain and expiry that equals compares.
        int h = this.cookieName != null ? this.cookieName.hashCode() : 0;
        h = 31 * h + (this.domain != null ? this.domain.hashCode() : 0);
        h = 31 * h + (this.expires != null ? this.expires.hashCode() : 0);
        return h;
    }

    /**
     * Only name=value is produced, the form sent back in a Cookie request header. Attributes are
     * omitted.
     */
    @Override
    public String toString() {
        // Encode cookie name and value
        return new StringBuilder().append(this.cookieName).append("=").append(this.cookieValue).toString();
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }
}
