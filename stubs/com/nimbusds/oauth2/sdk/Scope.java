// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;

/**
 * Unlike the SDK class, scope values here carry no requirement marker.
 */
public class Scope extends LinkedHashSet<Scope.Value> {
	public static class Value {
		private final String value;

		public Value(String value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Value && value.equals(o.toString());
		}

		@Override
		public int hashCode() {
			return value.hashCode();
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public static Scope parse(String s) {
		if (s == null) return null;
		Scope scope = new Scope();
		for (String v : s.trim().split("\\s+"))
			if (!v.isEmpty()) scope.add(new Value(v));
		return scope;
	}

	@Override
	public String toString() {
		return stream().map(Value::toString).collect(Collectors.joining(" "));
	}
}
