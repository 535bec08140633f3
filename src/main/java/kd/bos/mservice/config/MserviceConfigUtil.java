package kd.bos.mservice.config;

import java.util.Properties;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.StringUtils;

public class MserviceConfigUtil {
    
    public static String getRegisterUrlByType(String discovery) {
        String registerUrl = ConfigurationUtil.getString("mservice.registry.url");
        if (StringUtils.isEmpty(registerUrl)) {
            return null;
        }
        
        String[] sl = registerUrl.split("\\?");
        String typeUrl = sl[0];
        String[] tu = typeUrl.split("@");
        // The part before "?" must contain "@". Without one, tu has a single element and this
        // index throws.
        String url = tu[1];
        
        int propIndex = registerUrl.indexOf('?');
        String userName = null;
        String password = null;
        if (propIndex > 0) {
            Properties prop = parseUrl(sl[1]);
            userName = prop.getProperty("user");
            password = prop.getProperty("password");
        }
        
        StringBuilder sb = new StringBuilder();
        if ("eureka".equals(discovery)) {
            //目前eureka只支持http,不支持https
            String[] urls = url.split(",");
            for (String l : urls) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append("http://");
                if (userName != null && password != null) {
                    buffer.append(userName).append(":").append(password).append("@");
                }
                buffer.append(l).append("/eureka/");
                sb.append(buffer);
            }
            return sb.toString();
        } else if ("nacos".equals(discovery)) {
            if (userName != null && password != null) {
                // Dubbo and Spring Cloud read nacos credentials from different property names, so
                // the RPC type resolved by MserviceAssemblyConfig picks which pair is set. This is
                // a side effect of the call, and it happens only when both user and password are
                // present.
                if ("dubbo".equals(MserviceAssemblyConfig.MSERVICE_RPC_TYPE)) {
                    System.setProperty("nacos.registry.username", userName);
                    System.setProperty("nacos.registry.password", password);
                } else {
                    System.setProperty("spring.cloud.nacos.discovery.username", userName);
                    System.setProperty("spring.cloud.nacos.discovery.password", password);
                }
            }
            return url;
        } else if ("zookeeper".equals(discovery)) {
            // Zookeeper hosts must not carry a scheme. Credentials are re-appended as a query,
            // e.g. "h:2181?user=u&password=p".
            url = url.replaceFirst("http://", "");
            if (userName != null && password != null) {
                sb.append(url).append("?").append("user=").append(userName).append("&")
                        .append("password=").append(password);
                url = sb.toString();
            }
            return url;
        }
        return null;
    }

    /**
     * Splits on "&" and then on "=", so an ordinary value keeps only the text before a second "=".
     * A password pair instead drops "password" and the one character after it, so "password=a=b"
     * yields "a=b". A pair with no "=" is ignored, and "key=" maps to an empty string. Any failure
     * becomes a KDException with configParseException.
     */
    private static Properties parseUrl(String urlParams) {
        Properties prop = new Properties();
        try {
            String[] params = null;
            if (urlParams.contains("&")) {
                params = urlParams.split("&");
            } else {
                // 只有一个参数
                params = new String[] {urlParams};
            }
            for (String p : params) {
                if (p.startsWith("password")) {
                    //password可能含有=号
                    String password = p.substring("password".length() + 1);
                    prop.put("password", password);
                    continue;
                }
                
                if (p.contains("=")) {
                    String[] param = p.split("=");
                    if (param.length == 1) {
                        prop.put(param[0], "");
                    } else {
                        String key = param[0];
                        String value = param[1];
                        prop.put(key, value);
                    }
                }
            }
            return prop;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.configParseException, e.getMessage());
        }
    }

}
