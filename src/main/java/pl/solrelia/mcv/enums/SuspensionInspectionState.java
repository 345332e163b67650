/*
 * Declares nine suspension inspection states as plain constants in declaration order.
 */
package pl.solrelia.mcv.enums;

public  enum SuspensionInspectionState {
	INITIALISATION, WAIT_FOR_POSITION, POSITION_CORRECT, LEFT_WHEEL_INSPECTION, RIGHT_WHEEL_INSPECTION, CALCULATION, INSPECTION_FINISHED, RESULT_SENT, EVALUATION;
}
