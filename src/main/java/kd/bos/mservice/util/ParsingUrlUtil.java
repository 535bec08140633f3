/*
 * Rebuilds the target path of an invokeAction.do or batchInvokeAction.do request from the first
 * values of its appId, f and ac parameters. The result is a two-item list: the rebuilt web path
 * and a dotted service name. In fallback it is instead the original URI and the literal
 * "batchInvokeAction". Fallback happens when the URI lacks a marker, a parameter is absent or
 * empty, the action holds { : , or }, or any exception is thrown.
 */
package kd.bos.mservice.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParsingUrlUtil {

    private static final String INVOKE_ACTION_DO="invokeAction.do";

    private static final String BATCH_INVOKE_ACTION_DO="batchInvokeAction.do";

    /***
    * @describe 解析和拼接真正的访问路径
    * @param uri
    * @param paramMap
    * @return List<String>
      */

    public static List<String> parseBatchInvokeAction(String uri,Map<String, String[]> paramMap){
        List<String> list=new ArrayList<>(2);
        try {
            // Null or missing parameters end here, before any array is read.
            if(!(uri.contains(BATCH_INVOKE_ACTION_DO)||uri.contains(INVOKE_ACTION_DO))||paramMap.size()==0||paramMap.get("appId")==null
                    ||paramMap.get("f")==null||paramMap.get("ac")==null){
                list.add(uri);
                list.add("batchInvokeAction");
                return list;
            }
            String[] appIdArr = paramMap.get("appId");
            String[] fArr = paramMap.get("f");
            String[] acArr = paramMap.get("ac");
            if (appIdArr.length==0||fArr.length==0||acArr.length==0){
                list.add(uri);
                list.add("batchInvokeAction");
                return list;
            }else {
                String appId = appIdArr[0];
                String formId = fArr[0];
                String action = acArr[0];
                // An action containing braces, a colon or a comma is kept out of the rebuilt path.
                if (isContainSpecialChar(action)){
                    list.add(uri);
                    list.add("batchInvokeAction");
                    return list;
                }
                String[] tempArr;
                if(uri.contains(BATCH_INVOKE_ACTION_DO)){
                    // Element 0 is everything before the marker, e.g. "/form/batchInvokeAction.do"
                    // with appId "fi", f "bill", ac "save" gives "/form/fi/bill/save" and
                    // "fi.bill.save".
                    tempArr = uri.split(BATCH_INVOKE_ACTION_DO);
                }else {
                    tempArr = uri.split(INVOKE_ACTION_DO);
                }

                String afterWebUrl=tempArr[0]+appId+'/'+formId+'/'+action;
                String afterServiceMethod=appId+'.'+formId+'.'+action;
                Collections.addAll(list, afterWebUrl,afterServiceMethod);
            }

        }catch (Exception e){
            // Any failure, such as a split result without a first element, falls back to the
            // original URI.
            list.add(uri);
            list.add("batchInvokeAction");
        }
        return list;
    }

    private static boolean isContainSpecialChar(String str){
        if(str.contains("{")||str.contains(":")||str.contains(",")||str.contains("}")){
            return true;
        }
        return false;
    }
}
