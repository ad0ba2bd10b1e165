/*
 * Builds request mappings only for handler methods with at least one wildcard param value.
 * getMappingForMethod splits each method's params into exact ones, kept in the usual params
 * condition, and wildcard ones, moved into PatternParams, whose getMatchingCondition checks them
 * against each request.
 */
package jes.pub.ext.spring;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.PatternMatchUtils;
import org.springframework.web.servlet.mvc.condition.AbstractRequestCondition;
import org.springframework.web.servlet.mvc.condition.NameValueExpression;
import org.springframework.web.servlet.mvc.condition.ParamsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Maps the handlers whose params give a value with a '*' (f=*.0406: the function 0406 of any
 * sub-system), matching that value as a pattern. The other handlers are left to the mapping of
 * mvc:annotation-driven; this one goes before it.
 */
public class WildcardParamsHandlerMapping extends RequestMappingHandlerMapping {

	@Override
	protected RequestMappingInfo getMappingForMethod(Method method, Class<?> handlerType) {
		// Starts from the ordinary mapping; null means the method has no request mapping at all.
		RequestMappingInfo info = super.getMappingForMethod(method, handlerType);
		if (info == null) {
			return null;
		}
		List<String> exact = new ArrayList<String>();
		List<String> patterns = new ArrayList<String>();
		// Each expression's toString is its name=value text, e.g. params {"f=*.0406", "act=list"}
		// give patterns [f=*.0406] and exact [act=list].
		for (NameValueExpression<String> param : info.getParamsCondition().getExpressions()) {
			String value = param.getValue();
			(value != null && value.contains("*") ? patterns : exact).add(param.toString());
		}
		// No wildcard: skip the method here so the other mapping registers it alone.
		if (patterns.isEmpty()) {
			return null;
		}
		// The wildcard params leave the ParamsRequestCondition, which would compare '*.0406'
		// literally, and become the custom condition.
		return new RequestMappingInfo(info.getName(), info.getPatternsCondition(), info.getMethodsCondition(),
				new ParamsRequestCondition(exact.toArray(new String[exact.size()])), info.getHeadersCondition(),
				info.getConsumesCondition(), info.getProducesCondition(), new PatternParams(patterns));
	}

	/** The params name=pattern that the request must match. */
	private static class PatternParams extends AbstractRequestCondition<PatternParams> {
		private final List<String> params;

		PatternParams(List<String> params) {
			this.params = params;
		}

		@Override
		protected Collection<?> getContent() {
			return params;
		}

		@Override
		protected String getToStringInfix() {
			return " && ";
		}

		@Override
		public PatternParams combine(PatternParams other) {
			// Type-level patterns come first, then the method's; all of them must match.
			List<String> all = new ArrayList<String>(params);
			all.addAll(other.params);
			return new PatternParams(all);
		}

		@Override
		public PatternParams getMatchingCondition(HttpServletRequest request) {
			for (String param : params) {
				// Splits at the first '=' and reads the parameter's first value; e.g. f=djob.0406
				// matches f=*.0406, while a missing f fails at once.
				int eq = param.indexOf('=');
				String value = request.getParameter(param.substring(0, eq));
				if (value == null || !PatternMatchUtils.simpleMatch(param.substring(eq + 1), value)) {
					return null;
				}
			}
			return this;
		}

		@Override
		public int compareTo(PatternParams other, HttpServletRequest request) {
			// All pattern conditions rank equal, so this condition never breaks a tie between
			// matching handlers.
			return 0;
		}
	}
}
