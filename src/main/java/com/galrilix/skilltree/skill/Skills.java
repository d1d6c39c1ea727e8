/*
 * Builds a fixed catalogue of skill definitions when the class initializes, and answers lookups
 * over it. Each public constant is created through add for the four general branches or through
 * addClass for class-locked paths. Both pass it to register, which indexes it by id in BY_ID and
 * appends it to ALL in declaration order. The list queries and slot scans walk ALL, while byId and
 * exists read BY_ID. Both collections are filled only from the field initializers below, since
 * add, addClass and register are private and no other method writes to them.
 */
package com.galrilix.skilltree.skill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Holds only static state and helpers, and the private constructor blocks instances, so all access
 * goes through the constants and static queries.
 */
public final class Skills {
	public static final int CAPSTONE_GATE = 8;

	/**
	 * ALL keeps registration order, which fixes the order returned by all, of and ofClass, and
	 * decides which entry at and atClass return first. These two fields must stay above the skill
	 * constants. Static initializers run top to bottom, so if they came later, register would find
	 * them null and loading Skills would fail with an ExceptionInInitializerError.
	 */
	private static final List<Skill> ALL = new ArrayList<>();
	/**
	 * Keyed by skill id. It serves both byId lookups and register's duplicate check.
	 */
	private static final Map<String, Skill> BY_ID = new LinkedHashMap<>();

	// ---------------------------------------------------------------- Mining
	public static final Skill FORTUNE_FINDER = add("fortune_finder", SkillBranch.MINING, SkillSlot.RING_NEAR, Items.RAW_GOLD, 5, 0.5D, Skill.Style.FLAT);
	/**
	 * Each general branch registers nine skills: four ring slots, four long slots and a capstone.
	 * Here only the capstone rows use maxLevel 1, perLevel 0.0 and Style NONE. The add arguments
	 * run id, branch, slot, icon, maxLevel, perLevel, style, which is a different order from the
	 * Skill constructor's, so keep new rows in this order.
	 */
	public static final Skill MINING_SPEED = add("mining_speed", SkillBranch.MINING, SkillSlot.RING_LEFT, Items.GOLDEN_PICKAXE, 5, 0.10D, Skill.Style.PERCENT);
	public static final Skill DEEPER_VEINS = add("deeper_veins", SkillBranch.MINING, SkillSlot.RING_RIGHT, Items.DEEPSLATE_IRON_ORE, 5, 0.10D, Skill.Style.CHANCE);
	public static final Skill IRON_SENSE = add("iron_sense", SkillBranch.MINING, SkillSlot.RING_FAR, Items.IRON_ORE, 5, 0.06D, Skill.Style.CHANCE);

	public static final Skill EFFICIENT_MINER = add("efficient_miner", SkillBranch.MINING, SkillSlot.LONG_0, Items.IRON_PICKAXE, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill RESOURCEFUL = add("resourceful", SkillBranch.MINING, SkillSlot.LONG_1, Items.EXPERIENCE_BOTTLE, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill PROSPECTOR = add("prospector", SkillBranch.MINING, SkillSlot.LONG_2, Items.SPYGLASS, 5, 0.04D, Skill.Style.CHANCE);
	public static final Skill UNBREAKING = add("unbreaking", SkillBranch.MINING, SkillSlot.LONG_3, Items.ANVIL, 5, 0.10D, Skill.Style.CHANCE);
	public static final Skill MASTER_MINER = add("master_miner", SkillBranch.MINING, SkillSlot.CAPSTONE, Items.NETHERITE_PICKAXE, 1, 0.0D, Skill.Style.NONE);

	// --------------------------------------------------------------- Fighting
	public static final Skill SHARP_STRIKES = add("sharp_strikes", SkillBranch.FIGHTING, SkillSlot.RING_NEAR, Items.IRON_SWORD, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill WEAPON_MASTERY = add("weapon_mastery", SkillBranch.FIGHTING, SkillSlot.RING_LEFT, Items.GOLDEN_SWORD, 5, 0.08D, Skill.Style.PERCENT);
	public static final Skill ARMSMAN = add("armsman", SkillBranch.FIGHTING, SkillSlot.RING_RIGHT, Items.IRON_AXE, 5, 0.04D, Skill.Style.PERCENT);
	public static final Skill CRITICAL_HIT = add("critical_hit", SkillBranch.FIGHTING, SkillSlot.RING_FAR, Items.DIAMOND_SWORD, 5, 0.05D, Skill.Style.CHANCE);

	public static final Skill BERSERKER = add("berserker", SkillBranch.FIGHTING, SkillSlot.LONG_0, Items.REDSTONE, 5, 0.02D, Skill.Style.PERCENT);
	public static final Skill BLOODLUST = add("bloodlust", SkillBranch.FIGHTING, SkillSlot.LONG_1, Items.REDSTONE_BLOCK, 5, 0.5D, Skill.Style.FLAT);
	public static final Skill DUELIST = add("duelist", SkillBranch.FIGHTING, SkillSlot.LONG_2, Items.MACE, 5, 1.0D, Skill.Style.SECONDS);
	public static final Skill EXECUTE = add("execute", SkillBranch.FIGHTING, SkillSlot.LONG_3, Items.NETHERITE_SWORD, 5, 0.15D, Skill.Style.PERCENT);
	public static final Skill WARLORD = add("warlord", SkillBranch.FIGHTING, SkillSlot.CAPSTONE, Items.DRAGON_HEAD, 1, 0.0D, Skill.Style.NONE);

	// ---------------------------------------------------------------- Defense
	public static final Skill REINFORCED_ARMOR = add("reinforced_armor", SkillBranch.DEFENSE, SkillSlot.RING_NEAR, Items.NETHERITE_CHESTPLATE, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill TOUGHNESS = add("toughness", SkillBranch.DEFENSE, SkillSlot.RING_LEFT, Items.IRON_CHESTPLATE, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill DAMAGE_REDUCTION = add("damage_reduction", SkillBranch.DEFENSE, SkillSlot.RING_RIGHT, Items.DIAMOND_CHESTPLATE, 5, 2.0D, Skill.Style.FLAT);
	public static final Skill VITALITY = add("vitality", SkillBranch.DEFENSE, SkillSlot.RING_FAR, Items.GOLDEN_APPLE, 5, 2.0D, Skill.Style.FLAT);

	public static final Skill SHIELD_EXPERT = add("shield_expert", SkillBranch.DEFENSE, SkillSlot.LONG_0, Items.SHIELD, 5, 0.10D, Skill.Style.FLAT);
	public static final Skill ENDURANCE = add("endurance", SkillBranch.DEFENSE, SkillSlot.LONG_1, Items.FEATHER, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill GUARDIAN = add("guardian", SkillBranch.DEFENSE, SkillSlot.LONG_2, Items.MAGMA_CREAM, 5, 0.08D, Skill.Style.PERCENT);
	public static final Skill THORNS = add("thorns", SkillBranch.DEFENSE, SkillSlot.LONG_3, Items.CACTUS, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill UNYIELDING = add("unyielding", SkillBranch.DEFENSE, SkillSlot.CAPSTONE, Items.TOTEM_OF_UNDYING, 1, 0.0D, Skill.Style.NONE);

	// ----------------------------------------------------------------- Other
	public static final Skill EXPLORER = add("explorer", SkillBranch.OTHER, SkillSlot.RING_NEAR, Items.COMPASS, 5, 0.02D, Skill.Style.PERCENT);
	public static final Skill FARMER = add("farmer", SkillBranch.OTHER, SkillSlot.RING_LEFT, Items.WHEAT, 5, 0.10D, Skill.Style.CHANCE);
	public static final Skill LUMBERJACK = add("lumberjack", SkillBranch.OTHER, SkillSlot.RING_RIGHT, Items.OAK_LOG, 5, 0.10D, Skill.Style.CHANCE);
	public static final Skill ALCHEMIST = add("alchemist", SkillBranch.OTHER, SkillSlot.RING_FAR, Items.BREWING_STAND, 5, 2.0D, Skill.Style.SECONDS);

	public static final Skill ENCHANTER = add("enchanter", SkillBranch.OTHER, SkillSlot.LONG_0, Items.ENCHANTING_TABLE, 5, 2.0D, Skill.Style.FLAT);
	public static final Skill TRADER = add("trader", SkillBranch.OTHER, SkillSlot.LONG_1, Items.EMERALD, 5, 0.05D, Skill.Style.CHANCE);
	public static final Skill BUILDER = add("builder", SkillBranch.OTHER, SkillSlot.LONG_2, Items.BRICKS, 5, 0.75D, Skill.Style.FLAT);
	public static final Skill FAR_GUIDE = add("far_guide", SkillBranch.OTHER, SkillSlot.LONG_3, Items.MAP, 5, 0.75D, Skill.Style.FLAT);
	public static final Skill JACK_OF_ALL_TRADES = add("jack_of_all_trades", SkillBranch.OTHER, SkillSlot.CAPSTONE, Items.NETHER_STAR, 1, 0.0D, Skill.Style.NONE);

	// Class-specific paths. An empty classId keeps a skill general.
	public static final Skill WARRIOR_BULWARK = addClass("warrior_bulwark", "warrior", SkillSlot.LONG_0, Items.IRON_CHESTPLATE, 5, 1.0D, Skill.Style.FLAT);
	/**
	 * Each class path registers five skills, LONG_0 to LONG_3 plus CAPSTONE, and no ring slots.
	 * Eight class ids appear below, so with the 36 general skills the registry holds 76 entries.
	 */
	public static final Skill WARRIOR_IRON_GRIP = addClass("warrior_iron_grip", "warrior", SkillSlot.LONG_1, Items.NETHERITE_INGOT, 5, 0.08D, Skill.Style.FLAT);
	public static final Skill WARRIOR_BLOODIED = addClass("warrior_bloodied", "warrior", SkillSlot.LONG_2, Items.REDSTONE, 5, 0.03D, Skill.Style.PERCENT);
	public static final Skill WARRIOR_RAMPART = addClass("warrior_rampart", "warrior", SkillSlot.LONG_3, Items.NETHERITE_HELMET, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill WARRIOR_LAST_STAND = addClass("warrior_last_stand", "warrior", SkillSlot.CAPSTONE, Items.SHIELD, 1, 0.0D, Skill.Style.NONE);

	public static final Skill ROGUE_FLEET = addClass("rogue_fleet", "rogue", SkillSlot.LONG_0, Items.LEATHER_BOOTS, 5, 0.03D, Skill.Style.PERCENT);
	public static final Skill ROGUE_DEFT = addClass("rogue_deft", "rogue", SkillSlot.LONG_1, Items.FLINT, 5, 0.06D, Skill.Style.PERCENT);
	public static final Skill ROGUE_AMBUSH = addClass("rogue_ambush", "rogue", SkillSlot.LONG_2, Items.SCULK, 5, 0.15D, Skill.Style.PERCENT);
	public static final Skill ROGUE_SLIP = addClass("rogue_slip", "rogue", SkillSlot.LONG_3, Items.PHANTOM_MEMBRANE, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill ROGUE_VANISH = addClass("rogue_vanish", "rogue", SkillSlot.CAPSTONE, Items.ENDER_PEARL, 1, 0.0D, Skill.Style.NONE);

	public static final Skill RANGER_KEEN_EYE = addClass("ranger_keen_eye", "ranger", SkillSlot.LONG_0, Items.SPYGLASS, 5, 0.5D, Skill.Style.FLAT);
	public static final Skill RANGER_LONGSHOT = addClass("ranger_longshot", "ranger", SkillSlot.LONG_1, Items.ARROW, 5, 0.5D, Skill.Style.FLAT);
	public static final Skill RANGER_SWIFTFOOT = addClass("ranger_swiftfoot", "ranger", SkillSlot.LONG_2, Items.RABBIT_FOOT, 5, 0.025D, Skill.Style.PERCENT);
	public static final Skill RANGER_TRACKER = addClass("ranger_tracker", "ranger", SkillSlot.LONG_3, Items.TARGET, 5, 0.12D, Skill.Style.CHANCE);
	public static final Skill RANGER_HAWKEYE = addClass("ranger_hawkeye", "ranger", SkillSlot.CAPSTONE, Items.BOW, 1, 0.0D, Skill.Style.NONE);

	public static final Skill MAGE_ARCANE_MIND = addClass("mage_arcane_mind", "mage", SkillSlot.LONG_0, Items.AMETHYST_SHARD, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill MAGE_WARD = addClass("mage_ward", "mage", SkillSlot.LONG_1, Items.GLASS_BOTTLE, 5, 2.0D, Skill.Style.FLAT);
	public static final Skill MAGE_EMBERSKIN = addClass("mage_emberskin", "mage", SkillSlot.LONG_2, Items.MAGMA_BLOCK, 5, 0.06D, Skill.Style.PERCENT);
	public static final Skill MAGE_INSIGHT = addClass("mage_insight", "mage", SkillSlot.LONG_3, Items.ENDER_EYE, 5, 0.5D, Skill.Style.FLAT);
	public static final Skill MAGE_MANAFLOW = addClass("mage_manaflow", "mage", SkillSlot.CAPSTONE, Items.BLAZE_ROD, 1, 0.0D, Skill.Style.NONE);

	public static final Skill ENGINEER_PRECISION = addClass("engineer_precision", "engineer", SkillSlot.LONG_0, Items.REDSTONE_TORCH, 5, 0.5D, Skill.Style.FLAT);
	public static final Skill ENGINEER_TOOLSMITH = addClass("engineer_toolsmith", "engineer", SkillSlot.LONG_1, Items.SMITHING_TABLE, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill ENGINEER_SALVAGE = addClass("engineer_salvage", "engineer", SkillSlot.LONG_2, Items.PISTON, 5, 0.10D, Skill.Style.CHANCE);
	public static final Skill ENGINEER_CONDUCTOR = addClass("engineer_conductor", "engineer", SkillSlot.LONG_3, Items.COMPARATOR, 5, 0.05D, Skill.Style.PERCENT);
	public static final Skill ENGINEER_OVERCLOCK = addClass("engineer_overclock", "engineer", SkillSlot.CAPSTONE, Items.REPEATER, 1, 0.0D, Skill.Style.NONE);

	/**
	 * The class id "farmer" is not the same key as the general skill id "farmer": ids live in
	 * BY_ID, while class ids are only compared by ofClass and atClass. ofClass("farmer") returns
	 * the five farmer_ skills and not FARMER, whose classId is empty.
	 */
	public static final Skill FARMER_HARDY = addClass("farmer_hardy", "farmer", SkillSlot.LONG_0, Items.HAY_BLOCK, 5, 2.0D, Skill.Style.FLAT);
	public static final Skill FARMER_GREEN_THUMB = addClass("farmer_green_thumb", "farmer", SkillSlot.LONG_1, Items.BONE_MEAL, 5, 0.08D, Skill.Style.CHANCE);
	public static final Skill FARMER_FORAGER = addClass("farmer_forager", "farmer", SkillSlot.LONG_2, Items.SWEET_BERRIES, 5, 0.5D, Skill.Style.FLAT);
	public static final Skill FARMER_WELL_FED = addClass("farmer_well_fed", "farmer", SkillSlot.LONG_3, Items.BREAD, 5, 2.0D, Skill.Style.SECONDS);
	public static final Skill FARMER_HARVEST = addClass("farmer_harvest", "farmer", SkillSlot.CAPSTONE, Items.IRON_HOE, 1, 0.0D, Skill.Style.NONE);

	public static final Skill MINER_STURDY = addClass("miner_sturdy", "miner", SkillSlot.LONG_0, Items.IRON_HELMET, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill MINER_VEINSENSE = addClass("miner_veinsense", "miner", SkillSlot.LONG_1, Items.RAW_IRON, 5, 0.05D, Skill.Style.CHANCE);
	public static final Skill MINER_TUNNELER = addClass("miner_tunneler", "miner", SkillSlot.LONG_2, Items.DIAMOND_PICKAXE, 5, 0.08D, Skill.Style.PERCENT);
	public static final Skill MINER_DEEPDELVER = addClass("miner_deepdelver", "miner", SkillSlot.LONG_3, Items.DEEPSLATE, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill MINER_MOTHERLODE = addClass("miner_motherlode", "miner", SkillSlot.CAPSTONE, Items.DIAMOND, 1, 0.0D, Skill.Style.NONE);

	/**
	 * register checks only ids, so icons may repeat. GLASS_BOTTLE serves both this skill and
	 * MAGE_WARD, and BREWING_STAND serves both ALCHEMIST and ALCHEMIST_ELIXIR.
	 */
	public static final Skill ALCHEMIST_TONIC = addClass("alchemist_tonic", "alchemist", SkillSlot.LONG_0, Items.GLASS_BOTTLE, 5, 2.0D, Skill.Style.FLAT);
	public static final Skill ALCHEMIST_ANTIDOTE = addClass("alchemist_antidote", "alchemist", SkillSlot.LONG_1, Items.MILK_BUCKET, 5, 0.10D, Skill.Style.PERCENT);
	public static final Skill ALCHEMIST_REAGENTS = addClass("alchemist_reagents", "alchemist", SkillSlot.LONG_2, Items.NETHER_WART, 5, 0.5D, Skill.Style.FLAT);
	public static final Skill ALCHEMIST_VIGOR = addClass("alchemist_vigor", "alchemist", SkillSlot.LONG_3, Items.GHAST_TEAR, 5, 1.0D, Skill.Style.FLAT);
	public static final Skill ALCHEMIST_ELIXIR = addClass("alchemist_elixir", "alchemist", SkillSlot.CAPSTONE, Items.BREWING_STAND, 1, 0.0D, Skill.Style.NONE);

	private Skills() {
	}

	/**
	 * Supplies an empty classId and reorders the arguments into the Skill constructor's order: id,
	 * branch, slot, classId, maxLevel, icon, perLevel, style.
	 */
	private static Skill add(String id, SkillBranch branch, SkillSlot slot, Item icon, int maxLevel, double perLevel, Skill.Style style) {
		return register(new Skill(id, branch, slot, "", maxLevel, icon, perLevel, style));
	}

	/**
	 * Branch is always CLASS here. The classId string is the key that ofClass and atClass later
	 * match on.
	 */
	private static Skill addClass(String id, String classId, SkillSlot slot, Item icon, int maxLevel, double perLevel, Skill.Style style) {
		return register(new Skill(id, SkillBranch.CLASS, slot, classId, maxLevel, icon, perLevel, style));
	}

	private static Skill register(Skill skill) {
		// Map.put returns the previous value for the key, so a non-null result means the id was
		// already registered. The throw happens during static initialization, so a duplicate stops
		// Skills from loading at all, rather than leaving two entries behind.
		if (BY_ID.put(skill.id(), skill) != null) {
			throw new IllegalStateException("Duplicate skill id: " + skill.id());
		}
		// Appended only after the id check passes, so ALL never holds two skills with the same id.
		ALL.add(skill);
		return skill;
	}

	/**
	 * Returns an unmodifiable snapshot of all 76 skills in registration order. Callers cannot add
	 * to or reorder the registry through it.
	 */
	public static List<Skill> all() {
		return List.copyOf(ALL);
	}

	/**
	 * For example, of(MINING) yields the nine mining skills from FORTUNE_FINDER to MASTER_MINER in
	 * declaration order. of(CLASS) yields an empty list, because every CLASS skill registered here
	 * has a non-empty classId. Stream.toList returns an unmodifiable list.
	 */
	public static List<Skill> of(SkillBranch branch) {
		return ALL.stream().filter(s -> s.branch() == branch && s.classId().isEmpty()).toList();
	}

	/** Class-locked skills belonging to {@code classId} (empty list when no class). */
	public static List<Skill> ofClass(String classId) {
		// Without this guard, ofClass("") would match every general skill, since their classId is
		// empty, and would return all 36 of them.
		if (classId == null || classId.isEmpty()) {
			return List.of();
		}
		// classId sits on the left of equals because it is known non-null at this point.
		return ALL.stream().filter(s -> classId.equals(s.classId())).toList();
	}

	/** General skill at {@code branch}/{@code slot}, or null when none. */
	public static Skill at(SkillBranch branch, SkillSlot slot) {
		// Linear scan of ALL, returning the first match. A null branch or slot matches nothing and
		// yields null.
		for (Skill skill : ALL) {
			if (skill.branch() == branch && skill.slot() == slot && skill.classId().isEmpty()) {
				return skill;
			}
		}
		return null;
	}

	/** Class-locked skill of {@code classId} at {@code slot}, or null when none. */
	public static Skill atClass(String classId, SkillSlot slot) {
		// Same guard as in ofClass. Without it, an empty classId would match general skills and
		// return one of them as if it were class-locked.
		if (classId == null || classId.isEmpty()) {
			return null;
		}
		for (Skill skill : ALL) {
			// For example, atClass("mage", CAPSTONE) returns MAGE_MANAFLOW, while atClass("mage",
			// RING_LEFT) returns null because class paths register no ring slots.
			if (classId.equals(skill.classId()) && skill.slot() == slot) {
				return skill;
			}
		}
		return null;
	}

	/** Skill at {@code slot} in the same class or branch as {@code skill}, or null when none. */
	public static Skill sibling(Skill skill, SkillSlot slot) {
		// The lookup is chosen by skill.isClassSkill(), and a null skill throws
		// NullPointerException. For example, if DUELIST reports false, sibling(DUELIST, LONG_3)
		// resolves through at(FIGHTING, LONG_3) to EXECUTE. If ROGUE_FLEET reports true,
		// sibling(ROGUE_FLEET, CAPSTONE) resolves through atClass("rogue", CAPSTONE) to
		// ROGUE_VANISH.
		return skill.isClassSkill() ? atClass(skill.classId(), slot) : at(skill.branch(), slot);
	}

	public static Skill byId(String id) {
		// Returns null for an unknown id. LinkedHashMap accepts a null key on get, so a null id
		// also yields null instead of throwing.
		return BY_ID.get(id);
	}

	public static boolean exists(String id) {
		// Agrees with byId(id) != null, because register stores only the Skill objects it was
		// given, each freshly constructed.
		return BY_ID.containsKey(id);
	}
}
