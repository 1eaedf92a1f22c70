/*
 * Stores an evaluated expression into an existing screen variable, and raises an
 * ExecutionException for an unknown name. A name containing "%" is first resolved indirectly
 * through the context, from a String or a byte array.
 */
package lex;

public final class Assignment extends Command
{

	/**
	 * Without a value child, the value kept from the previous execution (null at first) is
	 * assigned again.
	 */
	private transient Object value;

	public Assignment(ExecutionContext context) {
		super(context, 4);
	}

	@Override
	public final String render() {
		final StringBuilder sb = new StringBuilder(super.render());
		sb.append("!").append(getChild(0).render()).append("=");
		if (childCount() > 1) {
			sb.append(getChild(1).render());
		}
		return sb.toString();
	}

	@Override
	public final void execute() throws ExecutionException {

		if (context.halted) {
			return;
		}

		String name = ((NameNode) getChild(0)).name;

		if (childCount() > 1) {

			if (context.halted)
				return;

			getChild(1).execute();

			if (context.halted)
				return;

			// Pops the value that child 1 pushed.
			value = context.values[context.valueTop--];

		}
		
		if (name.contains("%")) {
			
			Object retVal = context.lookup(name);
			
			if (retVal instanceof String) {
				name = (String) retVal;
			} else if (retVal instanceof byte[]) {
				name = new String((byte[]) retVal);
			}
		}
		
		Variable v;

		if ((v = Environment.screenManager.findVariable(name)) != null) {
			v.value = value;
		} else {
			throw new ExecutionException(this, "Variable \"" + name
					+ "\" does not exist");
		}
	}

}
