/*
 * Defines the step every matcher shares, run against a ParseContext, a ScopedObjectMap and a
 * MatchContext. Static factories build combinators from smaller matchers. Each factory only
 * constructs its matcher class, so behaviour changes belong in those classes.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

interface Matcher {
   boolean matches(ParseContext reader, ScopedObjectMap table, MatchContext context);

   static Matcher fieldAssignment(Placeholder identifier, Object val) {
      return new FieldAssignment(identifier, val);
   }

   @SafeVarargs
   static Matcher allOf(Matcher... matchers) {
      return new AllOfMatcher(matchers);
   }

   @SafeVarargs
   static Matcher anyOf(Matcher... matchers) {
      return new AnyOfMatcher(matchers);
   }

   static Matcher optional(Matcher matcher) {
      return new OptionalMatcher(matcher);
   }

   /**
    * repeat and repeatedPattern are their N forms with amount 0.
    */
   static Matcher repeat(ElementSyntax syntax, Placeholder element) {
      return repeatN(syntax, element, 0);
   }

   static Matcher repeatN(ElementSyntax syntax, Placeholder element, int amount) {
      return new RepeatMatcher(syntax, element, amount);
   }

   static Matcher repeatedPattern(ElementSyntax syntax, Placeholder element, Matcher separator) {
      return repeatedPatternN(syntax, element, separator, 0);
   }

   /**
    * repeatedPatternN and inverted always pass true as the last constructor argument.
    */
   static Matcher repeatedPatternN(ElementSyntax syntax, Placeholder element, Matcher separator, int amount) {
      return new RepeatedPattern(syntax, element, separator, amount, true);
   }

   static Matcher inverted(Matcher matcher) {
      return new InvertedMatcher(matcher, true);
   }

   static Matcher action() {
      return new ActionMatcher();
   }

   static Matcher always() {
      return new AlwaysMatcher();
   }

   static Matcher literal(Object string) {
      return new LiteralMatcher(string);
   }
}
