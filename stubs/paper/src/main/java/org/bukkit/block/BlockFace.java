// Stand-in for Paper's org.bukkit.block.BlockFace.
package org.bukkit.block;

public enum BlockFace { NORTH, EAST, SOUTH, WEST, UP, DOWN }
