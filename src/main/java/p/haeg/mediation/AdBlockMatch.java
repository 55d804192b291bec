/*
 * Records the result of checking an ad against a block list: whether it matched, the matched
 * domain, the URL that was checked, and a version string that decides the outcome. The
 * constructors store the fields and pass the version through setVersion, which also parses a
 * reason code from it. They finish with updateState, which turns the action chosen by
 * resolveAction into a BLOCKED, REPORTED or VERIFIED state. equals and hashCode compare the same
 * seven fields and leave out state and needToSend.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdBlockMatch {
    /**
     * Set by updateState from match, version and needToSend, and left as is until updateState runs
     * again, even after a later setVersion.
     */
    public AdStateResult state;
    public final String domain;
    public final Boolean match;
    public final Boolean needToSend;
    public final String originalCheckedUrl;
    /**
     * Filled by parseReason from the number after '#' in the version; stays null when the version
     * has no such part.
     */
    public AdBlockReason reason;
    public String version;
    public Integer renderType;
    public String buyerCampaignId;

    /**
     * With no version, resolveAction returns VERIFIED, so the state is VERIFIED whatever match
     * holds.
     */
    public AdBlockMatch(Boolean match) {
        this(match, null, null, null, null, null, null);
    }

    public AdBlockMatch(Boolean match, String originalUrl, String domain, String version, String buyerCampaignId, Integer renderType, Boolean needToSend) {
        this.match = match;
        this.originalCheckedUrl = originalUrl;
        this.domain = domain;

        // A null or empty version is ignored here, which leaves version and reason null.
        setVersion(version);

        this.buyerCampaignId = buyerCampaignId;
        this.renderType = renderType;
        this.needToSend = needToSend;

        // Runs last because resolveAction reads version and needToSend, so both must already be
        // assigned.
        updateState();
    }

    public AdBlockMatch(Boolean match, String originalCheckedUrl, String domain, String version, String buyerCampaignId, boolean needToSend) {
        this(match, originalCheckedUrl, domain, version, buyerCampaignId, null, needToSend);
    }

    public AdBlockMatch(Boolean match, String originalCheckedUrl, String domain, String version, boolean needToSend) {
        this(match, originalCheckedUrl, domain, version, null, null, needToSend);
    }

    public VerificationMode getAction() {
        return resolveAction(false);
    }

    // The first character of the version selects the action: '0' reports, '1' blocks.
    public VerificationMode resolveAction(boolean isChromeCustomTab) {
        // Example: match true, version "1.4#3" and needToSend false give BLOCK_ONLY, or
        // REPORT_ONLY when isChromeCustomTab is true. A first character other than '0' or '1'
        // falls through to VERIFIED.
        if (this.match != null && this.match) {
            if (version != null && !version.isEmpty()) {
                switch (version.charAt(0)) {
                    case '0':
                        if (this.needToSend) {
                            return VerificationMode.REPORT_AND_SEND;
                        } else {
                            return VerificationMode.REPORT_ONLY;
                        }
                    case '1':
                        if (this.needToSend) {
                            if (isChromeCustomTab) {
                                return VerificationMode.REPORT_AND_SEND;
                            } else {
                                return VerificationMode.BLOCK_AND_SEND;
                            }
                        } else {
                            if (isChromeCustomTab) {
                                return VerificationMode.REPORT_ONLY;
                            } else {
                                return VerificationMode.BLOCK_ONLY;
                            }
                        }
                }
            }
        }
        return VerificationMode.VERIFIED;
    }

    /**
     * A later non-empty version replaces the current one, and replaces the reason only when it has
     * a '#' part; the state is not recomputed.
     */
    public final void setVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return;
        }
        this.version = version;
        parseReason();
    }

    public AdStateResult getState() {
        return state;
    }

    /**
     * Reverses the characters, so "a.b.com" becomes "moc.b.a"; domain must be non-null.
     */
    public String getReversedDomain() {

        return new StringBuilder(domain).reverse().toString();

    }

    public AdBlockReason getReason() {
        return reason;
    }

    /**
     * A null match counts as no match.
     */
    public boolean isMatch() {
        return match != null ? match : false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdBlockMatch that = (AdBlockMatch) o;
        return Objects.equals(match, that.match)
                && Objects.equals(domain, that.domain)
                && Objects.equals(version, that.version)
                && Objects.equals(buyerCampaignId, that.buyerCampaignId)
                && Objects.equals(renderType, that.renderType)
                && Objects.equals(originalCheckedUrl, that.originalCheckedUrl)
                && reason == that.reason;
    }

    /**
     * Any action outside the block and report cases, such as VERIFIED, maps to the VERIFIED state.
     */
    public final void updateState() {
        if (isMatch()) {
            switch (resolveAction(false)) {
                case BLOCK_ONLY:
                case BLOCK_AND_SEND:
                    this.state = AdStateResult.BLOCKED;
                    break;
                case REPORT_ONLY:
                case REPORT_AND_SEND:
                    this.state = AdStateResult.REPORTED;
                    break;
                default:
                    this.state = AdStateResult.VERIFIED;
            }
        } else {
            this.state = AdStateResult.VERIFIED;
        }
    }

    // The reason code follows the '#' in the version string.
    public final void parseReason() {
        // Example: version "2.1#7" matches as "2.1#7", the part after '#' is 7, and reason becomes
        // AdBlockReason.valueOf(7). A version with no '#' followed by digits leaves reason
        // unchanged.
        Pattern pattern = Pattern.compile("([0-9]|\\.)+#\\d+");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            String group = matcher.group(0);
            if (group != null) {
                reason = AdBlockReason.valueOf(Integer.parseInt(group.split("#")[1]));
            }
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal matches have equal hashes.
        return Objects.hash(match, domain, version, buyerCampaignId, renderType, originalCheckedUrl, reason);
    }

    @Override
    public String toString() {
        return "BLMatch{" +
                "match=" + match +
                ", bdmn='" + domain + '\'' +
                ", ver='" + version + '\'' +
                ", bcid='" + buyerCampaignId + '\'' +
                ", rdType=" + renderType +
                ", needToSend=" + needToSend +
                ", originalCheckedUrl='" + originalCheckedUrl + '\'' +
                ", reason=" + reason +
                '}';
    }
}
