/*
 * Holds a content-type mapping fixed at construction: whether it is an override, the target it
 * applies to and its media type. The public constructor leaves both strings empty.
 */
package PrinoLia;

public class ContentTypeEntry extends NodeBase {

	private boolean override;

	private String target = "", mediaType = "";

	public ContentTypeEntry() {
	}

	ContentTypeEntry(boolean override, String target, String mediaType) {
		this.override = override;
		this.target = target;
		this.mediaType = mediaType;
	}

	public boolean isOverride() {
		return override;
	}

	public String getTarget() {
		return target;
	}

	public String getMediaType() {
		return mediaType;
	}
}
