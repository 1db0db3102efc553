package net.lanrania.craftengine.core.pack.obfuscation;

import java.util.Collections;
import java.util.Set;

import net.lanrania.craftengine.core.plugin.context.number.NumberProvider;

public class ObfuscationOptionsBuilder {
	private boolean lookupKeyC = false;
	private boolean optionTwo = false;
	private boolean optionThree = false;
	private boolean optionFour = false;
	private boolean optionFive = false;
	private boolean optionSix = false;
	private boolean optionSeven = false;
	private boolean optionEight = false;
	private int limit = 0;
	private NumberProvider countProvider = null;
	private NumberProvider lootProvider = null;
	private NumberProvider dropProvider = null;
	private NumberProvider bonusProvider = null;
	private int salt = (int) defaultSalt;
	private String prefix = defaultPrefix;
	private boolean optionSixteen = false;
	private boolean optionSeventeen = false;
	private boolean optionEighteen = false;
	private boolean optionNineteen = false;
	private boolean optionTwenty = false;
	private boolean optionTwentyOne = false;
	private boolean optionTwentyTwo = false;
	private boolean optionTwentyThree = false;
	private boolean optionTwentyFour = false;
	private Set includedTags = Collections.emptySet();
	private Set excludedIds = Collections.emptySet();
	private Set requiredIds = Collections.emptySet();
	private Set requiredTags = Collections.emptySet();
	private Set ignoredIds = Collections.emptySet();
	private long seed;

	private static final String defaultPrefix;

	private static final long defaultSalt;

	public ObfuscationOptionsBuilder(long outerKey) {
	}

	public ObfuscationOptionsBuilder setLookupKeyC(boolean lookupKeyC) {
		this.lookupKeyC = lookupKeyC;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionTwo(boolean optionTwo) {
		this.optionTwo = optionTwo;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionThree(boolean optionThree) {
		this.optionThree = optionThree;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionFour(boolean optionFour) {
		this.optionFour = optionFour;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionFive(boolean optionFive) {
		this.optionFive = optionFive;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionSix(boolean optionSix) {
		this.optionSix = optionSix;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionSeven(boolean optionSeven) {
		this.optionSeven = optionSeven;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionEight(boolean optionEight) {
		this.optionEight = optionEight;
		return this;
	}

	public ObfuscationOptionsBuilder setLimit(int limit) {
		this.limit = Math.max(0, limit);
		return this;
	}

	public ObfuscationOptionsBuilder setCountProvider(NumberProvider provider) {
		this.countProvider = provider;
		return this;
	}

	public ObfuscationOptionsBuilder setLootProvider(NumberProvider provider) {
		this.lootProvider = provider;
		return this;
	}

	public ObfuscationOptionsBuilder setDropProvider(NumberProvider provider) {
		this.dropProvider = provider;
		return this;
	}

	public ObfuscationOptionsBuilder setBonusProvider(NumberProvider provider) {
		this.bonusProvider = provider;
		return this;
	}

	public ObfuscationOptionsBuilder setSalt(int salt) {
		this.salt = salt;
		return this;
	}

	public ObfuscationOptionsBuilder setPrefix(String prefix) {
		this.prefix = prefix;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionSixteen(boolean optionSixteen) {
		this.optionSixteen = optionSixteen;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionSeventeen(boolean optionSeventeen) {
		this.optionSeventeen = optionSeventeen;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionEighteen(boolean optionEighteen) {
		this.optionEighteen = optionEighteen;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionNineteen(boolean optionNineteen) {
		this.optionNineteen = optionNineteen;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionTwenty(boolean optionTwenty) {
		this.optionTwenty = optionTwenty;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionTwentyOne(boolean optionTwentyOne) {
		this.optionTwentyOne = optionTwentyOne;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionTwentyTwo(boolean optionTwentyTwo) {
		this.optionTwentyTwo = optionTwentyTwo;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionTwentyThree(boolean optionTwentyThree) {
		this.optionTwentyThree = optionTwentyThree;
		return this;
	}

	public ObfuscationOptionsBuilder setOptionTwentyFour(boolean optionTwentyFour) {
		this.optionTwentyFour = optionTwentyFour;
		return this;
	}

	public ObfuscationOptionsBuilder setIncludedTags(Set includedTags) {
		this.includedTags = includedTags;
		return this;
	}

	public ObfuscationOptionsBuilder setExcludedIds(Set excludedIds) {
		this.excludedIds = excludedIds;
		return this;
	}

	public ObfuscationOptionsBuilder setRequiredIds(Set requiredIds) {
		this.requiredIds = requiredIds;
		return this;
	}

	public ObfuscationOptionsBuilder setRequiredTags(Set requiredTags) {
		this.requiredTags = requiredTags;
		return this;
	}

	public ObfuscationOptionsBuilder setIgnoredIds(Set ignoredIds) {
		this.ignoredIds = ignoredIds;
		return this;
	}

	public ObfuscationOptionsBuilder setSeed(long seed) {
		this.seed = seed;
		return this;
	}

	public ObfuscationOptions build() {
		return new ObfuscationOptions(
				this.lookupKeyC,
				this.optionTwo,
				this.optionThree,
				this.optionFour,
				this.optionFive,
				this.optionSix,
				this.optionSeven,
				this.optionEight,
				this.limit,
				this.countProvider,
				this.lootProvider,
				this.dropProvider,
				this.bonusProvider,
				this.salt,
				this.prefix,
				this.optionSixteen,
				this.optionSeventeen,
				this.optionEighteen,
				this.optionNineteen,
				this.optionTwenty,
				this.optionTwentyOne,
				this.optionTwentyTwo,
				this.optionTwentyThree,
				this.optionTwentyFour,
				this.includedTags,
				this.excludedIds,
				this.requiredIds,
				this.requiredTags,
				this.ignoredIds,
				this.seed
		);
	}

	static {
		String obfuscated = "";
		char[] chars = obfuscated.toCharArray();


		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= switch (i % 7) {
				case 0 -> '\u000E';
				case 1 -> '\u0013';
				case 2 -> '[';
				case 3 -> 'X';
				case 4 -> '\u007F';
				case 5 -> 'm';
				default -> '1';
			};
		}

		defaultPrefix = new String(chars).intern();
		defaultSalt = 0x142315b15b6b58a5L ^ 0x740c5b6b59a5L;
	}
}
