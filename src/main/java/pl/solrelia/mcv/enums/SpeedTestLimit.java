/*
 * Maps each limit to a number and back; getValue and fromValue are inverses for 20, 30, 40 and 0.
 */
package pl.solrelia.mcv.enums;

public  enum SpeedTestLimit {
	ST20, ST30, ST40, EXEMPTED;

	public int getValue() {
		switch (this) {
		case ST20:
			return 20;
		case ST30:
			return 30;
		case ST40:
			return 40;
		case EXEMPTED:
			return 0;
		}
		
		return -1;
	}

	public static SpeedTestLimit fromValue(int value) {
		switch (value) {
		case 20:
			return ST20;
		case 30:
			return ST30;
		case 40:
			return ST40;
		case 0:
			return EXEMPTED;
		default:
			// Any other number, such as 25, yields null rather than an exception.
			return null;
		}
	}
}
