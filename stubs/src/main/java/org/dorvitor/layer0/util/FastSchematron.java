// Stand-in for the host kernel: checks a document against rules of XPath and message key.
package org.dorvitor.layer0.util;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.w3c.dom.Element;

public class FastSchematron {
	/** The message key and XPath of each rule, given as XPath then key, that selects a node. */
	public static PairList validate(Element aElement, PairList aRules) {
		PairList failed = new PairList(aRules.size());
		HDSFactory.DOMNode node = new HDSFactory.DOMNode(aElement);
		for (Object[] rule : aRules)
			if (node.getNodes((String)rule[0]).size() > 0)
				failed.put(rule[1], rule[0]);
		return failed;
	}

	/** One line for each failed rule. */
	public static String formatValidationError(PairList aFailed, INKFRequestContext aContext) {
		StringBuilder text = new StringBuilder();
		for (Object[] failure : aFailed)
			text.append(failure[0]).append(' ').append(failure[1]).append('\n');
		return text.toString();
	}
}
