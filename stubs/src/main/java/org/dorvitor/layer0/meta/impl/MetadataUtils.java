// Stand-in for the host kernel: grammars, and the metadata of endpoints and spaces.
package org.dorvitor.layer0.meta.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.util.Utils;

public class MetadataUtils {
	private static final Pattern GROUP = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

	public static boolean match(IEndpointMeta aMeta, INKFRequestReadOnly aRequest) {
		return !aMeta.isPrivate() && parse(aMeta.getGrammar(), aRequest.getIdentifier()) != null;
	}

	/**
	 * The arguments {name, value} that the grammar reads from the identifier, or null where it does
	 * not match (host). "active:" then a regex takes active:TYPE+name@value...; any other String is a
	 * regex whose named groups are the arguments.
	 */
	public static List<Object[]> parse(Object aGrammar, String aIdentifier) {
		if (!(aGrammar instanceof String))
			return null;
		String grammar = (String)aGrammar;
		List<Object[]> arguments = new ArrayList<Object[]>();
		if (grammar.startsWith("active:")) {
			if (!aIdentifier.startsWith("active:"))
				return null;
			String[] parts = aIdentifier.substring(7).split("\\+");
			if (!parts[0].matches(grammar.substring(7)))
				return null;
			arguments.add(new Object[] { "activeType", parts[0] });
			for (int i = 1; i < parts.length; i++) {
				int at = parts[i].indexOf('@');
				if (at < 0)
					return null;
				arguments.add(new Object[] { parts[i].substring(0, at), Utils.decode(parts[i].substring(at + 1)) });
			}
			return arguments;
		}
		Matcher matcher = Pattern.compile(grammar).matcher(aIdentifier);
		if (!matcher.matches())
			return null;
		for (Matcher group = GROUP.matcher(grammar); group.find();)
			if (matcher.group(group.group(1)) != null)
				arguments.add(new Object[] { group.group(1), matcher.group(group.group(1)) });
		return arguments;
	}

	public static class EndpointMeta implements IEndpointMeta {
		private final Object mGrammar;
		private final boolean mPrivate;

		public EndpointMeta(Object aGrammar, boolean aPrivate) {
			mGrammar = aGrammar;
			mPrivate = aPrivate;
		}

		public Object getGrammar() {
			return mGrammar;
		}

		public boolean isPrivate() {
			return mPrivate;
		}
	}

	public static class SpaceMeta implements ISpaceMeta {
		private final ISpaceElements mElements;

		public SpaceMeta(ISpaceElements aElements) {
			mElements = aElements;
		}

		public ISpaceElements getElements() {
			return mElements;
		}
	}
}
