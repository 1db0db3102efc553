/*
 * Supplies a ListKey argument parser and a MatchExtractor token parser.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

interface ParserProvider {

    ListKey getArgumentParser();

    MatchExtractor getTokenParser();
}
