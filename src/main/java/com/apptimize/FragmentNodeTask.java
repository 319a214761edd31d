/*
 * Task that builds an EventRecord for a fragment from the text label, the fragment's runtime class
 * and its position. It then adds the record under the given root component state, passing the
 * runtime matcher so that the new node is matched against the current rules.
 */
package com.apptimize;

/**
 * Adds a node for a fragment and its position under the given root node.
 */
class FragmentNodeTask extends NamedRunnable {
	final ComponentState rootNode;
	final Object fragment;

	final ObserverAdapter adapter;
	final int pos;

	FragmentNodeTask(final ObserverAdapter adapter, final Object fragment, final int pos,
					 final ComponentState rootNode) {
		this.adapter = adapter;
		this.fragment = fragment;
		this.pos = pos;
		this.rootNode = rootNode;
	}

	@Override
	public void run() {
		// The third argument is passed as null. pos is the fragment's position as given to the
		// constructor.
		EventRecord rec = ComponentFactory.create(text, fragment.getClass(), null, pos);
		rootNode.addNode(rec, adapter.runtime.matcher);
	}

	/**
	 * Set once by the static initializer below and passed as the first argument when each record
	 * is created.
	 */
	private static final String text;

	// Decode the obfuscated string
	static {
		final char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++) {
			final int key;
			switch(i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 84;
					break;
				case 3:
					key = 80;
					break;
				default:
					key = 82;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		text = new String(chars).intern();
	}
}
