package net.lanrania.craftengine.core.pack.obfuscation;

interface KeyProvider {
   boolean matches(ParseContext reader, ScopedObjectMap table, MatchContext context);

   static KeyProvider fieldAssignment(Placeholder identifier, Object val) {
      return new FieldAssignment(identifier, val);
   }

   @SafeVarargs
   static KeyProvider allOf(KeyProvider... matchers) {
      return new AllOfMatcher(matchers);
   }

   @SafeVarargs
   static KeyProvider anyOf(KeyProvider... matchers) {
      return new AnyOfMatcher(matchers);
   }

   static KeyProvider optional(KeyProvider dict) {
      return new OptionalMatcher(dict);
   }

   static KeyProvider repeat(ElementSyntax syntax, Placeholder element) {
      return repeatN(syntax, element, 0);
   }

   static KeyProvider repeatN(ElementSyntax dict, Placeholder parser, int amount) {
      return new RepeatMatcher(dict, parser, amount);
   }

   static KeyProvider repeatedPattern(ElementSyntax syntax, Placeholder element, KeyProvider dict) {
      return repeatedPatternN(syntax, element, dict, 0);
   }

   static KeyProvider repeatedPatternN(ElementSyntax dict, Placeholder parser, KeyProvider separator, int amount) {
      return new RepeatedPattern(dict, parser, separator, amount, true);
   }

   static KeyProvider inverted(KeyProvider dict) {
      return new InvertedMatcher(dict, true);
   }

   static KeyProvider action() {
      return new ActionMatcher();
   }

   static KeyProvider always() {
      return new AlwaysMatcher();
   }

   static KeyProvider literal(Object string) {
      return new LiteralMatcher(string);
   }
}
