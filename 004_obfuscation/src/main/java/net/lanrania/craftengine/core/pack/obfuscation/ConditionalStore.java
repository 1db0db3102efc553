/*
 * Condition that resolves its key through the context and, when a value comes back, puts it into
 * the result sink under target; a null resolution fails the condition.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

record ConditionalStore(ValueRef key, Key2 target) implements Condition
{
	@Override
	public boolean evaluate(ParseContext context, ResultSink sink, ParseState state)
	{
		long seed = 65435405096035L;
		long putKey = seed ^ 0x2aa56609af6bL;
		long resolveKey = seed ^ 0x1cdb99967108L;

		boolean flag = FlagHolder.flag;
		Object value = context.resolve(resolveKey,this.key);
		// With the flag set it succeeds without storing anything.
		if(flag) return true;
		if (value == null) return false;
		sink.put(putKey, this.target, value);
		return true;
	}
}
