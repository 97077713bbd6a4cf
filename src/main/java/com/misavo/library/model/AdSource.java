/*
 * Request source made of a URL and a parameter map; setters store the round-trip time under "rtt"
 * and the error code under "erc", and "cid" holds the creative id.
 */
package com.misavo.library.model;

import java.util.HashMap;
import java.util.Map;

public class AdSource {
  public String  url;
  public Map     params = new HashMap();

  public void setRoundTrip(String rtt) {
    params.put("rtt", rtt);
  }

  public boolean hasValidUrl() {
    // Only the prefix is checked, so "https" URLs pass as well.
    return (url != null) && url.startsWith("http");
  }

  public String getCreativeId() {
    String value = (String) params.get("cid");
    // An empty "cid" is returned as null, the same as a missing one, so callers need only a null
    // check.
    return (value != null && value.length() > 0) ? value : null;
  }

  public void setErrorCode(String code) {
    params.put("erc", code);
  }

  @Override
  public String toString() {
    return "[AdSource " + params + " url=" + url + "]";
  }

}
