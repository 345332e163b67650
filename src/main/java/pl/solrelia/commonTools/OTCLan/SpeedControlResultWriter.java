/*
 * Serialises one device description and one speed-test record into a sectioned key=value text with
 * CRLF line ends. Identification and measurement lines come first, then a [CRC] section. EMPREINTE
 * holds sha1.encrypt of all text up to and including "EMPREINTE=". CONDENSAT holds rc4.encrypt,
 * under a key built from keyHex, of all text up to "CONDENSAT=", with a ##ten-digit## mark added
 * by StringTools.insertRandomly.
 */
package pl.solrelia.commonTools.OTCLan;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.crypto.SecretKey;

import pl.solrelia.commonTools.Cryptographic.RC4Tools;
import pl.solrelia.commonTools.Cryptographic.SHA1Tools;
import pl.solrelia.commonTools.StringTools;
import pl.solrelia.mcv.inspectionData.cST;

public class SpeedControlResultWriter {

    /**
     * Converted to a SecretKey on every generateVFile call.
     */
    String keyHex = "0000000000";
    SHA1Tools sha1 = new SHA1Tools();
    RC4Tools rc4 = new RC4Tools();

    public String generateVFile(
            SpeedControlDeviceInfo speedControlDeviceInfo,
            cST speedTestData
    ) {
        StringBuilder sb = new StringBuilder();
        sb.append("[IDENTIFICATION]\r\n");
        appendIfNotEmpty(sb, "CM01", speedControlDeviceInfo.getEquipmentBrand());
        appendIfNotEmpty(sb, "CM02", speedControlDeviceInfo.getEquipmentModelType());

        appendIfNotEmpty(sb, "CM03", speedControlDeviceInfo.getQualificationCertificateNumber());

        appendIfNotEmpty(sb, "CM04", speedControlDeviceInfo.getSpeedControlDeviceSerialNumber());

        appendIfNotEmpty(sb, "CM05", speedControlDeviceInfo.getFirmwareVersion());

        // calibration date is stored as ISO date-time and written as ddMMyyyy
        String format = speedControlDeviceInfo.getDateOfLastCalibration() != null ?
                DateTimeFormatter.ofPattern("ddMMyyyy")
                        .format(LocalDateTime.parse(speedControlDeviceInfo.getDateOfLastCalibration(), DateTimeFormatter.ISO_LOCAL_DATE_TIME).toLocalDate())
                : "";

        // A null date yields an empty string, so appendIfNotEmpty drops the CM06 line.
        appendIfNotEmpty(sb, "CM06", format);

        appendIfNotEmpty(sb, "CM07", speedControlDeviceInfo.getVersionOfSCdeviceSpecification());


        appendIfNotEmpty(sb, "CM08", speedControlDeviceInfo.getVehicleRegistrationNumber());

        appendIfNotEmpty(sb, "CM09", speedControlDeviceInfo.getStartDateTimeOfTest());

        appendIfNotEmpty(sb, "CM10", speedControlDeviceInfo.getEndDateTimeOfTest());

        appendIfNotEmpty(sb, "CM11", speedControlDeviceInfo.getOtcLanQualificationCetificateNumber());

        appendIfNotEmpty(sb, "CM12", speedControlDeviceInfo.getHostingEquipmentBrand());

        appendIfNotEmpty(sb, "CM13", speedControlDeviceInfo.getOtcLanCertificateOfHostingEquipment());

        sb.append("[MESURES]\r\n");
        appendIfNotEmpty(sb, "CMM01", speedTestData.getTestCounter());
        appendIfNotEmpty(sb, "CMM02", speedTestData.getClassOfVehicle());

        appendIfNotEmpty(sb, "CMM03", speedTestData.getSourceOfVehicleInfo());

        appendIfNotEmpty(sb, "CMM04", speedTestData.getChronoADuration());

        appendIfNotEmpty(sb, "CMM05", speedTestData.getChronoBDuration());

        appendIfNotEmpty(sb, "CMM07", speedTestData.getReasonForStopping());

        appendIfNotEmpty(sb, "CMM08", speedTestData.getMaxCorrecresSpeed());

        appendIfNotEmpty(sb, "CMM09", speedTestData.getRetainedSpeed());

        appendIfNotEmpty(sb, "CMM10", speedTestData.getControlResult());

        sb.append("[CRC]\r\n");
        sb.append("EMPREINTE=");
        // The digest covers every line above, so any change to keys, order, values or line ends
        // changes EMPREINTE.
        String sha1Hex = sha1.encrypt(sb.toString());
        sb.append(sha1Hex).append("\r\n");
        sb.append("CONDENSAT=");

        String mark = "##" + StringTools.tenDigitString() + "##";
        // The mark goes only into the text that is encrypted; sb itself is not altered, so the
        // plain lines stay free of it.
        String rC4encoded = StringTools.insertRandomly(sb.toString(), mark);

        SecretKey secretKey = rc4.prepareKeyFromHex(keyHex);

        String encrypt = rc4.encrypt(secretKey, rC4encoded);
        // The encrypted text is appended with no trailing CRLF, so it ends the output.
        sb.append(encrypt);

        return sb.toString();
    }

    /**
     * Null or empty values produce no line at all, so a reader must not assume every key is
     * present.
     */
    private void appendIfNotEmpty(StringBuilder sb, String field, String value) {
        if (value != null && !value.isEmpty()) {
            sb.append(field).append("=").append(value).append("\r\n");
        }
    }

}
