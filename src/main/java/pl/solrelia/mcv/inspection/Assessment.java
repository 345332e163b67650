/*
 * Holds one result; isPresent starts false, and Lombok @Data adds accessors, equals and hashCode.
 */
package pl.solrelia.mcv.inspection;

import lombok.Data;

@Data
public class Assessment {
	public boolean isPresent = false;
	public boolean value;

}
