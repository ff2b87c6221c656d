/*
 * Catalogue of Lucene field names plus helpers that build, recognise and parse them. Fixed names
 * cover core object data. Per-attribute fields join a prefix with an attribute type id or UDP
 * name, and that prefix later decides which analyzer IndexAnalyzer applies and whether a field
 * counts as searchable or filterable. getStringValue and getTextValue prepare values for storage,
 * and getLuceneFilterFieldNames turns attribute types into the filter field names a query should
 * target.
 */
package MITI.server.services.search.impl.lucene;

import MITI.server.constants.GlossaryConstants;
import MITI.server.services.common.external.AttributeType;
import MITI.server.services.mqlprocessor.SystemAttributeType;
import MITI.util.file.FileUtil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Collection;
import java.util.TreeSet;

public class LuceneFields {
	// Search Fields
	public static final String ID = "Id";
	public static final String MODEL_ID = "ModelId";
	public static final String OBJECT_ID = "ObjectId";
	public static final String ENTITY_TYPE = "EntityType";
	public static final String BUSINESS_TYPE = "BusinessType";
	public static final String SYSTEM_TYPE = "SystemType";
	public static final String NAME_O = "NameOrder";
	public static final String NAME_S = "NameString";
	public static final String NAME_T = "NameText";
	public static final String BUSINESS_NAME_O = "BusinessNameOrder";
	public static final String BUSINESS_NAME_S = "BusinessNameString";
	public static final String BUSINESS_NAME_T = "BusinessNameText";
	public static final String PHYSICAL_NAME_S = "PhysicalNameString";
	public static final String PHYSICAL_NAME_T = "PhysicalNameText";
	public static final String DESCRIPTION_T = "DescriptionText";
	public static final String BUSINESS_DESCRIPTION_T = "BusinessDescriptionText";
	public static final String COMMENTS_T = "CommentsText";
	public static final String UDPS_T = "UdpsText";
	public static final String CUSTOM_ATTRIBUTES_T = "CustAttrsText";
	public static final String LABELS = "Labels";
	public static final String SEMANTIC_TYPES = "SemanticTypes";
	public static final String STEWARDS = "Stewards";
	
	public static final String PARENT_ID = "ParentId";
	public static final String ALL_FIELD_NAMES = "AllFieldNames";
	public static final String TIMESTAMP = "Timestamp";
	public static final String BOOST = "Boost";
	public static final String DATA_TYPE = "DataType";
	public static final String NATIVE_ID = "NativeId";
	public static final String TERM_ID = "TermId";
	
	
	public enum Has {
		STEWARD, LABEL, SEMANTIC_TYPE, ENDORSEMENT, CERTIFICATION, WARNING, COMMENT, CUSTOM_ATTRIBUTE, TERM;		
	}
	// AttributeType Fields
	public static final String ABBREVIATION_FIELD_NAME = getAttributeFilterFieldName(GlossaryConstants.ABBREVIATION.getId());
	/**
	 * Both abbreviation names are computed at class load. ATTRIBUTE_FILTER_FIELD_PREFIX is a
	 * compile-time constant, so it is already usable here even though it is declared further down.
	 */
	public static final String ALT_ABBREVIATION_FIELD_NAME = getAttributeFilterFieldName(GlossaryConstants.ALTERNATIVE_ABBREVIATION.getId());

	// certification
	public static final String HAS = "Has";
	public static final String ENDORSEMENT_USERIDS = "EndorsementUserIds";
	public static final String CERTIFICATION_USERIDS = "CertificationUserIds";
	public static final String WARNING_USERIDS = "WarningUserIds";
	public static final String COMMENT_USERIDS = "CommentUserIds";
	public static final String ATTRIBUTE_FIELD_PREFIX = "att_";
	/**
	 * No prefix here starts with another. "att_" does not match "attf_" because the fourth
	 * character differs, so the searchable and filterable checks cannot both succeed for one name.
	 */
	public static final String ATTRIBUTE_FILTER_FIELD_PREFIX = "attf_";
	public static final String CUSTOM_ATTRIBUTE_FILTER_FIELD_PREFIX = "custf_";
	public static final String UDP_FILTER_FIELD_PREFIX = "udpf_";

	public static final String ATTR_START = "mmattrstart";
	public static final String ATTR_END = "mmattrend";

	public static String getAttributeFieldName(int attributeTypeId) {
		return ATTRIBUTE_FIELD_PREFIX + String.valueOf(attributeTypeId);
	}

	public static int getAttributeFieldId(String fieldName) {
		// Inverse of getAttributeFieldName: "att_42" gives 42. A non-numeric remainder throws
		// NumberFormatException; for example, "attf_42" leaves "f_42".
		return Integer.parseInt(fieldName.substring(ATTRIBUTE_FIELD_PREFIX.length()));
	}

	public static String getAttributeFilterFieldName(int attributeTypeId) {
		return ATTRIBUTE_FILTER_FIELD_PREFIX + String.valueOf(attributeTypeId);
	}

	public static int getAttributeFilterFieldId(String fieldName) {
		return Integer.parseInt(fieldName.substring(ATTRIBUTE_FILTER_FIELD_PREFIX.length()));
	}

	public static String getCustomAttributeFilterFieldName(int attributeTypeId) {
		return CUSTOM_ATTRIBUTE_FILTER_FIELD_PREFIX + String.valueOf(attributeTypeId);
	}

	public static String getUdpFilterFieldName(String udpName) {
		// The UDP name is appended as is, so this field is keyed by a name rather than by a
		// numeric id.
		return UDP_FILTER_FIELD_PREFIX + udpName;
	}

	/**
	 * Largest term Lucene accepts, measured in UTF-8 bytes.
	 */
	protected static final int MAX_TERM_LENGTH = 32766;

	public static String getStringValue(String theText) {
		// UTF-8 decoder
		CharsetDecoder decoder = FileUtil.UTF8.newDecoder();
		// Length is checked in UTF-8 bytes, not chars, because the index limit is byte-based. A
		// 20000-character text of two-byte characters is 40000 bytes and gets cut.
		byte[] bytes = theText.getBytes(FileUtil.UTF8);
		// If we exceed the max term size, must truncate
		if (bytes.length > MAX_TERM_LENGTH) {
			// create a wrapper around our max index bytes of the text
			ByteBuffer bb = ByteBuffer.wrap(bytes, 0, MAX_TERM_LENGTH);
			// a large buffer to place our characters into
			CharBuffer cb = CharBuffer.allocate(MAX_TERM_LENGTH);
			// Ignoring malformed input drops a multi-byte character split by the byte cut instead
			// of failing. The result therefore ends on a whole character and re-encodes within the
			// byte limit.
			decoder.onMalformedInput(CodingErrorAction.IGNORE);
			// The char buffer cannot overflow, because each UTF-8 byte decodes to at most one
			// char.
			decoder.decode(bb, cb, true);
			// flush the decoder to flush out any remaining characters
			decoder.flush(cb);
			return new String(cb.array(), 0, cb.position());
		} else {
			// Texts within the limit are returned unchanged, as the same instance.
			return theText;
		}
	}

	public static String getTextValue(String textValue, boolean abbreviation) {
		if (abbreviation) {
			// Example: "ABC" becomes "mmattrstart ABC mmattrend", with the markers separated from
			// the value by spaces.
			return ATTR_START + " " + textValue + " " + ATTR_END;
		} else {
			return textValue;
		}
	}

	public static boolean isSearchableAttributeField(String fieldName) {
		// True only for "att_" names; "attf_7" gives false.
		if (fieldName.startsWith(ATTRIBUTE_FIELD_PREFIX)) {
			return true;
		}
		return false;
	}

	public static boolean isFilterableAttributeField(String fieldName) {
		// Any of the three filter prefixes qualifies. IndexAnalyzer uses this test to pick the
		// FilterAnalyzer.
		if ((fieldName.startsWith(ATTRIBUTE_FILTER_FIELD_PREFIX))
				|| (fieldName.startsWith(UDP_FILTER_FIELD_PREFIX))
				|| (fieldName.startsWith(CUSTOM_ATTRIBUTE_FILTER_FIELD_PREFIX))) {
			return true;
		}
		return false;
	}

	public static boolean isAttributeField(String fieldName) {
		return isSearchableAttributeField(fieldName) || isFilterableAttributeField(fieldName);
	}

	public static boolean isAbbreviation(String attributeFilterField) {
		// Exact match against the two filter field names built from the glossary abbreviation
		// attribute ids.
		return attributeFilterField.equals(ABBREVIATION_FIELD_NAME)
				|| attributeFilterField.equals(ALT_ABBREVIATION_FIELD_NAME);
	}

	// Maps each attribute type, by its system type code, to the Lucene field used for filtering
	public static Collection<String> getLuceneFilterFieldNames(Collection<AttributeType> attributeTypes) {
		// A TreeSet drops duplicates and sorts, so two types with code 1 add NameString once.
		Collection<String> names = new TreeSet<String>();
		for (AttributeType attributeType : attributeTypes) {
			// Checks run in order, and the first matching code wins through continue.
			if (attributeType.getSystemType() == 14) {
				names.add(getCustomAttributeFilterFieldName(attributeType.getId()));
				continue;
			}
			if (attributeType.getSystemType() == 3) {
				// This branch keys the field by the display name, as getUdpFilterFieldName
				// expects.
				names.add(getUdpFilterFieldName(attributeType.getDisplayName()));
				continue;
			}
			if (attributeType.getSystemType() == 1) {
				names.add(LuceneFields.NAME_S);
				continue;
			}
			if (attributeType.getSystemType() == 7) {
				names.add(LuceneFields.DESCRIPTION_T);
				continue;
			}
			if (attributeType.getSystemType() == 2) {
				names.add(LuceneFields.PHYSICAL_NAME_S);
				continue;
			}
			if (attributeType.getSystemType() == 22) {
				names.add(LuceneFields.BUSINESS_NAME_S);
				continue;
			}
			if (attributeType.getSystemType() == 23) {
				names.add(LuceneFields.BUSINESS_DESCRIPTION_T);
				continue;
			}
			if (attributeType.getSystemType() == 11) {
				names.add(LuceneFields.DATA_TYPE);
				continue;
			}
			if (attributeType.getSystemType() == 4) {
				names.add(LuceneFields.NATIVE_ID);
				continue;
			}
			if (attributeType.getSystemType() == -1003) {
				names.add(LuceneFields.TIMESTAMP);
				continue;
			}
			if (attributeType.getSystemType() == 20) {
				names.add(LuceneFields.TERM_ID);
				continue;
			}
			// Code -99 maps to the Id field only when the display name resolves to OBJECT_ID. Any
			// other -99 type falls through to the generic field below.
			if (attributeType.getSystemType() == -99
					&& SystemAttributeType
							.fromName(attributeType.getDisplayName()) == SystemAttributeType.OBJECT_ID) {
				names.add(LuceneFields.ID);
				continue;
			}			
			// Codes not matched above get the generic filter field; for example, id 42 gives
			// "attf_42".
			names.add(getAttributeFilterFieldName(attributeType.getId()));
		}
		return names;
	}


}
