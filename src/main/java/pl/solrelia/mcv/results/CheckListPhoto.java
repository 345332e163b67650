/*
 * Immutable holder that ties a Base64 photo string and a description to a check id; @Data
 * generates getters but no setters because every field is final.
 */
package pl.solrelia.mcv.results;

import lombok.Data;

@Data
public final class CheckListPhoto {
    private final int checkId;
    private final String base64Photo;
    private final String description;

    public CheckListPhoto(int checkId, String base64Photo, String description) {
        this.checkId = checkId;
        this.base64Photo = base64Photo;
        this.description = description;
    }
}
