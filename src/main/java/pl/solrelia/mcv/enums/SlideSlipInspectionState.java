/*
 * Declares seven inspection states as plain constants; ordinals follow declaration order.
 */
package pl.solrelia.mcv.enums;

public  enum SlideSlipInspectionState {
	INITIALIZATION,
	WAIT_FOR_PASSING,
	MEASUREMENT,
	SEND_RESULT_TO_SERVER,
	RESULT_PRESENTATION,
	RESULT_SENT,
	EVALUATION;
}
