/*
 * Writes a blocked-request ArmorException back to the client as a JSON action list of the form
 * [{"a":"showMessage","p":[{"msg":...,"detail":...}]}]. For HTTP responses it first copies the
 * thread's pending response headers. When cosmic.http.proection.enable is true (the default,
 * re-read on change) it also adds no-cache headers. toJsonString builds the body, shows the user a
 * generic text, and logs the rule details from ArmorResManager. If building fails, it falls back
 * to a hand-assembled JSON string.
 */
package kd.bos.mservice.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import kd.bos.armor.core.ArmorException;
import kd.bos.armor.core.slots.block.AbstractRule;
import kd.bos.armor.core.slots.block.flow.FlowRule;
import kd.bos.bundle.BosRes;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.response.ResponseHeaderManage;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.StringUtils;

/**  
 * @Title: ArmorExceptionHandler.java
 * @Description: Server深度容灾，结果返回，与前端对接 
 */
public class ArmorExceptionHandler {
	private static final Log log = LogFactory.getLog(ArmorExceptionHandler.class);

	private static final String CACHE_CONTROL_KEY = "cosmic.http.proection.enable";
	private static boolean enableCacheControl;
	private static final String PROJECT_NAME = "bos-mservice";

	static {
		// Read from JVM system properties; the listener re-reads the same property on every
		// change.
		enableCacheControl = Boolean.parseBoolean(System.getProperty(CACHE_CONTROL_KEY, "true"));
		ConfigurationUtil.observeChange(CACHE_CONTROL_KEY,
				(key, newValue) -> enableCacheControl = Boolean.parseBoolean(System.getProperty(CACHE_CONTROL_KEY, "true")));
	}

	public static void responseException(ArmorException e, ServletResponse response) throws IOException {
		if (response instanceof HttpServletResponse) {
			HttpServletResponse res = (HttpServletResponse) response;
			Map<String, String> headers_threadLocal = ResponseHeaderManage.getHeaders();
			headers_threadLocal.forEach((k, v) -> res.addHeader(k, v));
			if (enableCacheControl) {
				// setHeader replaces any same-named header copied from the thread-local map just
				// above.
				res.setHeader("Cache-Control", "max-age=0");
				res.setHeader("Expires", "0");
				res.setHeader("X-XSS-Protection", "1");
			}
		}
		String result = ArmorExceptionHandler.toJsonString(e);
		response.setContentType("text/json;charset=utf-8");
		// Closing the writer also closes the response output stream.
		try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream());
				OutputStreamWriter writer = new OutputStreamWriter(bufferedOutputStream, "utf-8")) {
			writer.write(result);
			writer.flush();
		}
		response.flushBuffer();
	}

	/**
	 * Returns a one-element action list whose single parameter map always has "msg", plus "detail"
	 * unless building fails.
	 */
	private static String toJsonString(ArmorException armorException) {
		try {
			List<Object> acts = new ArrayList<>(1);
			Map<String, Object> act = new HashMap<>();
			List<Object> params = new ArrayList<>(1);
			Map<String, Object> param = new HashMap<>();
			RequestContext.set(null);
			param.put("msg",
					BosRes.get(PROJECT_NAME, "CircuitBreakerFilter_0", "系统繁忙，请稍后再试", new Object[]{}));
			AbstractRule rule = armorException.getRule();
			// The new trace id is appended both to the user-facing detail and to the logged rule
			// text, so a shown message can be matched to its log line.
			String logKey = BosRes.get(PROJECT_NAME, "CircuitBreakerFilter_9", "详细日志关键字: %1$s",
					new Object[] { TraceIdUtil.createTraceIdString() });
			if (rule != null) {
				String detail;
				// Only FlowRule counts as flow limiting; every other rule gets the circuit-break
				// text.
				if (rule instanceof FlowRule) {
					detail = BosRes.get(PROJECT_NAME, "CircuitBreakerFilter_7", "系统繁忙，请求被暂时限流,请稍后再试或联系管理员", new Object[]{}) + logKey;
				} else {
					detail = BosRes.get(PROJECT_NAME, "CircuitBreakerFilter_8", "系统繁忙，请求被暂时熔断,请稍后再试或联系管理员", new Object[]{}) + logKey;
				}
				String endMsg = ArmorResManager.parseRule(rule) + logKey;
				param.put("detail", detail);
				// The full rule description with thresholds goes only to the log; the client sees
				// the generic detail.
				log.error(endMsg);
			} else {
				// Without a rule the detail is a fixed English text with no trace key, and nothing
				// is logged.
				param.put("detail", "too many request");
			}
			params.add(param);

			act.put("a", "showMessage");
			act.put("p", params);
			acts.add(act);
			ObjectMapper om = new ObjectMapper();
			return om.writeValueAsString(acts);
		} catch (Exception ex) {
			String exceptionMessage = armorException.getMessage();
			if (StringUtils.isNotEmpty(exceptionMessage)) {
				// Quotes are escaped and CR/LF replaced by spaces so the message stays inside one
				// JSON string literal; a null message is concatenated as the text null.
				exceptionMessage = exceptionMessage.replace("\"", "\\\"").replaceAll("\n", " ").replaceAll("\r", " ");
			}
			return "[{\"p\":[{\"msg\":\"" + exceptionMessage + "\"}],\"a\":\"showMessage\"}]";
		}
	}
}
