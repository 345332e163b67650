/*
 * Enumerates four directions and a click as plain constants.
 */
package pl.solrelia.mcv.enums;

public  enum EventGest {
	LEFT, RIGHT, UP, DOWN, CLICK;
}
