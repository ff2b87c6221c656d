package MITI.server.services.search.impl.lucene;

import MITI.sdk.profiles.impl.MIRProfileId;
import MITI.sdk.util.HashUtil;
import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.external.CustomAttribute;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.glossary.GlossaryConstants;
import MITI.server.services.repository.profiles.RepositoryProfile;
import MITI.server.services.repository.profiles.RepositoryProfiles;
import MITI.server.services.search.impl.SearchDbImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.util.BytesRef;
import org.jsoup.Jsoup;

/**
 * Contains logic for building Lucene documents for entities and writes
 * documents to the index.
 * <p/>
 * <p/>
 * Lucene schema:<br/>
 * ModelId - IntPoint, Stored<br/>
 * ObjectId - IntPoint, Stored<br/>
 * Id - StringField<br/>
 * EntityType - IntPoint<br/>
 * BusinessType - IntPoint<br/>
 * SystemType - IntPoint<br/>
 * ParentId - StringField<br/>
 * Timestamp - LongPoint<br/>
 * Boost - NumericDocValuesField<br/>
 * <br/>
 * [Used for searching and returned as stored values]<br/>
 * NameString - StringField [not_analyzed], Stored<br/>
 * NameText - TextField [analyzed], Not Stored<br/>
 * PhysicalNameString - StringField [not_analyzed], Stored<br/>
 * <p/>
 * [Used for searching only]<br/>
 * PhysicalNameText - TextField [analyzed], Not Stored<br/>
 * DescriptionText - TextField [analyzed], Not Stored<br/>
 * NativeId - StringField [not_analyzed]<br/>
 * DataType - StringField [not_analyzed]<br/>
 * CustAttrsText - Concatenation of all custom attributes<br/>
 * CommentsText - Concatenation of all comment values<br/>
 * UdpsText - Concatenation of all user defined property values<br/>
 * AllFieldNames - SortedSetDocValuesField - one entry per indexed field name<br/>
 * <p/>
 * <p/>
 * [Concepts]<br/>
 * ModelId - Model Id value for indexed object<br/>
 * ObjectId - Object Id value for indexed object<br/>
 * EntityType - 0=none, valid EntityType for an entity<br/>
 * BusinessType - 0=none, valid BusinessType for an entity<br/>
 * SystemType - 0=none, valid SystemType for an entity<br/>
 * ParentId - Id of entity's parent<br/>
 * Timestamp - Last modified date of the entity<br/>
 */
public class SearchIndexWriter {

	private SearchDbImpl search;
	private Map<ObjectIdentifier, IndexEntity> entities;
	private Map<ObjectIdentifier, Collection<IndexProperty>> extraProperties;
	private Map<ObjectIdentifier, Collection<IndexRelationship>> relationships;

	/**
	 * Field type for unstored, tokenized text fields
	 */
	private static final FieldType otherFieldType;
	static {
		otherFieldType = new FieldType();
		otherFieldType.setStored(false);
		otherFieldType.setTokenized(true);
		// Norms are omitted, so field length does not affect scoring. Positions are kept so phrase
		// queries work.
		otherFieldType.setOmitNorms(true);
		otherFieldType
				.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS);
	}

	/**
	 * Constructor
	 *
	 * @param search
	 *            - parent search object
	 * @param entityList
	 *            - list of entities to process
	 * @param extraProperties
	 *            - list of property objects to process outside of what
	 *            accompanies the entity objects
	 * @param relationshipList
	 *            - list of relationships to process
	 */
	public SearchIndexWriter(SearchDbImpl search,
			Collection<IndexEntity> entityList,
			Map<ObjectIdentifier, Collection<IndexProperty>> extraProperties,
			Collection<IndexRelationship> relationshipList) {
		this.search = search;

		// Store entities in a map for fast lookup by id
		this.entities = new TreeMap<>();
		for (IndexEntity entity : entityList) {
			// With duplicate ids, the later entity in the list replaces the earlier one. The
			// TreeMap requires ObjectIdentifier to be comparable.
			this.entities.put(entity.getId(), entity);
		}

		// Held by reference and read on every index call, so the map must not be null.
		this.extraProperties = extraProperties;

		// Store relationships in a map as well
		this.relationships = new TreeMap<>();
		// Relationships are grouped per source id in input order. The order matters because only
		// the first type-5 relationship is used for TermId.
		for (IndexRelationship relationship : relationshipList) {
			Collection<IndexRelationship> relationshipGroup = this.relationships
					.get(relationship.getId());
			if (relationshipGroup == null) {
				relationshipGroup = new ArrayList<>();
				this.relationships.put(relationship.getId(), relationshipGroup);
			}

			relationshipGroup.add(relationship);
		}
	}

	/**
	 * Performs Lucene indexing for the given entity, and its set of properties
	 *
	 * @param identifier
	 *            - Entity id to index
	 * @param properties
	 *            - properties to index for the entity
	 * @throws AuthenticationException
	 *             - indicates problem with given credentials
	 * @throws AuthorizationException
	 *             - indicates inadequate authorization for the action
	 * @throws ServiceException
	 *             - indicates a failure while indexing
	 */
	public void index(ObjectIdentifier identifier,
			Collection<IndexProperty> properties)
					throws AuthenticationException, AuthorizationException,
					ServiceException {
		IndexEntity entity = this.entities.get(identifier);
		if (entity == null) {
			// Identifiers with no entity in this batch are skipped silently and produce no
			// document.
			return;
		}

		// Skip entities without a valid EntityType or BusinessType
		if (entity.getEntityType() == 0 && entity.getBusinessType() == 0) {
			return;
		}

		// A collection of the unique Lucene field names used in document
		Set<String> fieldNames = new HashSet<>();

		// Each comment-like entry is appended with a leading space, so the text starts with a
		// space whenever it is non-empty.
		String commentsText = "";
		StringBuilder udpsBuilder = new StringBuilder();
		StringBuilder customAttrsBuilder = new StringBuilder();

		// Create a new document for this entity
		Document document = new Document();

		// ModelId field
		int intValue = entity.getId().getModelId();
		// IntPoint is indexed only, for exact and range queries. It cannot be read back, hence the
		// separate StoredField.
		document.add(new IntPoint("ModelId", new int[] { intValue }));
		// Store the Id so it can be read back from search results
		document.add(new StoredField("ModelId", intValue));
		// Document values enables sorting without use of FieldCache
		document.add(new SortedDocValuesField("ModelId",
				new BytesRef(String.valueOf(intValue))));

		// ObjectId field
		intValue = entity.getId().getObjectId();
		// ObjectId has no doc values, unlike ModelId, so results cannot be sorted by it.
		document.add(
				new IntPoint("ObjectId", new int[] { intValue }));
		// Store the Id so it can be read back from search results
		document.add(new StoredField("ObjectId", intValue));

		// Id field
		document.add(new StringField("Id", entity.getId().serialize(),
				Field.Store.NO));
		// Doc values let results be sorted or grouped by Id. The StringField above is what queries
		// match.
		document.add(new SortedDocValuesField("Id",
				new BytesRef(entity.getId().serialize())));

		// EntityType field
		intValue = entity.getEntityType();
		if (intValue != 0) {
			document.add(new IntPoint("EntityType",
					new int[] { intValue }));
			document.add(new SortedDocValuesField("EntityType",
					new BytesRef(String.valueOf(intValue))));
		}

		// BusinessType field
		intValue = entity.getBusinessType();
		if (intValue != 0) {
			document.add(new IntPoint("BusinessType",
					new int[] { intValue }));
			document.add(new SortedDocValuesField("BusinessType",
					new BytesRef(String.valueOf(intValue))));
		}

		// SystemType field
		intValue = entity.getSystemType();
		// SystemType has no doc values, so it can be queried but not sorted.
		if (intValue != 0) {
			document.add(
					new IntPoint("SystemType", new int[] { intValue }));
		}

		// ParentId field
		ObjectIdentifier parentId = entity.getParentId();
		if (parentId != null) {
			document.add(new StringField("ParentId",
					parentId.serialize(), Field.Store.NO));
			document.add(new SortedDocValuesField("ParentId",
					new BytesRef(parentId.serialize())));
		}

		// Timestamp field
		if (entity.getLastModifiedDate() != 0) {
			document.add(new LongPoint("Timestamp",
					new long[] { entity.getLastModifiedDate() }));
		}

		// Boost field
		if (entity.getBoost() != 0) {
			document.add(
					new NumericDocValuesField("Boost", entity.getBoost()));
		}

		// Has information
		int labelCount = 0;
		int stewardCount = 0;
		int semanticTypeCount = 0;
		int endorsementCount = 0;
		int certificationCount = 0;
		int warningCount = 0;
		int commentCount = 0;
		int customAttributeCount = 0;
		int termCount = 0;
		// TreeSets drop repeated user ids, so each user appears once per field in ascending order.
		// SortedNumericDocValuesField itself would keep duplicates. The counters above still count
		// every property, including repeats by the same user.
		TreeSet<Integer> endorsementUserIds = new TreeSet<>();
		TreeSet<Integer> certificationUserIds = new TreeSet<>();
		TreeSet<Integer> warningUserIds = new TreeSet<>();
		TreeSet<Integer> commentUserIds = new TreeSet<>();

		// Add any extra properties to be indexed for this entity
		Collection<IndexProperty> extraPropertyList = this.extraProperties
				.get(identifier);
		if (extraPropertyList != null) {
			// The caller's collection is extended in place, so it must be modifiable, or addAll
			// throws UnsupportedOperationException. The extra properties stay in it after this
			// method returns.
			properties.addAll(extraPropertyList);
		}

		// Loop over the entity's properties and index them
		for (IndexProperty property : properties) {
			switch (property.getSystemType()) {
			// For these list-like properties, the business type carries the id that is indexed.
			// Several values per document are allowed.
			case -1: // Stewards
				stewardCount++;
				document.add(new SortedNumericDocValuesField("Stewards",
						property.getBusinessType()));
				break;

			case -6: // Semantic types
				semanticTypeCount++;
				document.add(new SortedNumericDocValuesField(
						"SemanticTypes", property.getBusinessType()));
				break;

			case -3: // Labels
				labelCount++;
				document.add(new SortedNumericDocValuesField("Labels",
						property.getBusinessType()));
				break;

			case 1: // Name
				// Indexing NameString as a document value lets us sort by name
				String stringValue = LuceneFields.getStringValue(property.getValue());
				// SortedDocValuesField allows one value per field per document, so an entity with
				// more than one Name property makes addDocument fail. Unlike the other cases, an
				// empty name is still indexed here.
				document.add(new SortedDocValuesField("NameOrder",
						new BytesRef(stringValue)));
				// Also index NameString as a field so we can use StringField
				// queries
				// (this is required since SortedDocValuesField isn't indexed)
				document.add(new StringField("NameString",
						stringValue.toLowerCase(), Field.Store.YES));
				// Index NameText as a field so we can use analyzed queries
				document.add(
						new TextField("NameText", property.getValue(), Field.Store.NO));
				// Only properties with a positive business type also get attribute fields. This
				// holds for every case that calls addAttributeFields.
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				fieldNames.add("NameString");
				break;

			case 22: // Business name
				// An empty business name adds no name fields, but a positive business type still
				// adds attribute fields.
				if (property.getValue().isEmpty() == false) {
					// Indexing NameString as a document value lets us sort by
					// name
					stringValue = LuceneFields.getStringValue(property.getValue());
					document.add(new SortedDocValuesField("BusinessNameOrder",
							new BytesRef(stringValue)));
					// Also index NameString as a field so we can use
					// StringField queries
					// (this is required since SortedDocValuesField isn't
					// indexed)
					document.add(new StringField("BusinessNameString",
							stringValue.toLowerCase(), Field.Store.YES));
					// Index NameText as a field so we can use analyzed queries
					document.add(new TextField("BusinessNameText",
							property.getValue(), Field.Store.NO));
					fieldNames.add("BusinessNameString");
				}
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				break;

			case 2: // Physical name
				if (property.getValue().isEmpty() == false) {
					document.add(new StringField("PhysicalNameString",
							LuceneFields.getStringValue(property.getValue())
							.toLowerCase(), Field.Store.YES));
					document.add(new TextField("PhysicalNameText",
							property.getValue(), Field.Store.NO));
					fieldNames.add("PhysicalNameString");
				}
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				break;

			case 7: // Description
				if (property.getValue().isEmpty() == false) {
					String value = property.getValue();

					document
							.add(new TextField("DescriptionText", value, Field.Store.NO));
					fieldNames.add("DescriptionText");
				}
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				break;

			case 23: // Business description
				if (property.getValue().isEmpty() == false) {
					document.add(new TextField("BusinessDescriptionText",
							property.getValue(), Field.Store.NO));
					fieldNames.add("BusinessDescriptionText");
				}
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				break;

			case 4: // Native id
				if (property.getValue().isEmpty() == false) {
					document.add(new StringField("NativeId",
							property.getValue().toLowerCase(), Field.Store.NO));
					fieldNames.add("NativeId");
				}
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				break;

			case 11: // Physical data type
				if (property.getValue().isEmpty() == false) {
					document.add(new StringField("DataType",
							property.getValue().toLowerCase(), Field.Store.NO));
					fieldNames.add("DataType");
				}
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				break;

			// The count rises for any non-empty value, even when the attribute lookup returns null
			// and nothing is indexed. Has CUSTOM_ATTRIBUTE can therefore be set with no custom
			// attribute field present.
			case 14: // Custom attribute
				if (property.getValue().isEmpty() == false) {
					addCustomAttributeFields(fieldNames, customAttrsBuilder,
							document, property);
					customAttributeCount++;
				}
				break;

			// UDPs are indexed only when both value and name are non-empty, because
			// addUdpAttributeFields skips empty names.
			case 3: // User defined property
				if (property.getValue().isEmpty() == false) {
					addUdpAttributeFields(fieldNames, udpsBuilder, document, property);
				}
				break;

			case -7: // Endorsement
				endorsementCount++;
				// The property name must parse as an int user id. Otherwise NumberFormatException
				// escapes this method unwrapped and no document is written. The same applies to
				// the three cases below.
				endorsementUserIds.add(Integer.valueOf(property.getName()));
				commentsText += " "
						+ LuceneFields.getTextValue(property.getValue(), true);
				break;

			case -9: // Certification
				certificationCount++;
				certificationUserIds.add(Integer.valueOf(property.getName()));
				commentsText += " "
						+ LuceneFields.getTextValue(property.getValue(), true);
				break;

			case -8: // Warning
				warningCount++;
				warningUserIds.add(Integer.valueOf(property.getName()));
				commentsText += " "
						+ LuceneFields.getTextValue(property.getValue(), true);
				break;

			case -4: // Comment
				commentCount++;
				commentUserIds.add(Integer.valueOf(property.getName()));
				commentsText += " "
						+ LuceneFields.getTextValue(property.getValue(), true);
				break;

			// Properties of any other system type are indexed only as attributes, and only with a
			// positive business type.
			default:
				if (property.getBusinessType() > 0) {
					addAttributeFields(fieldNames, document, property);
				}
				break;
			}
		}

		// Index AllFieldNames value(s) listing the fields present in the
		// document
		for (String fieldName : fieldNames) {
			document.add(new SortedSetDocValuesField("AllFieldNames",
					new BytesRef(fieldName)));
		}

		// Index CommentsText field
		if (commentsText.isEmpty() == false) {
			document.add(new Field("CommentsText", commentsText,
					otherFieldType));
		}

		// Index UdpsText field
		String udpsText = udpsBuilder.toString();
		if (udpsText.isEmpty() == false) {
			document.add(
					new Field("UdpsText", udpsText, otherFieldType));
		}

		// Index CustAttrsText field
		String customAttrsText = customAttrsBuilder.toString();
		if (customAttrsText.isEmpty() == false) {
			document.add(new Field("CustAttrsText", customAttrsText,
					otherFieldType));
		}

		// Index TermId field from the first relationship of system type 5
		Collection<IndexRelationship> entityRelationships = this.relationships
				.get(identifier);
		if (entityRelationships != null) {
			for (IndexRelationship relationship : entityRelationships) {
				if (relationship.getSystemType() == 5) {
					termCount++;

					// The value is the destination object id, a comma, then the hex of its hash,
					// for example object 42 gives "42,<hex>". It is lowercased so lookups must
					// lowercase as well.
					String termId = relationship.getDstId().getContentId()
							.getObjectId() + ","
							+ HashUtil.toHexString(relationship.getDstId()
									.getHashId().getHash());
					document.add(new StringField("TermId",
							termId.toLowerCase(), Field.Store.NO));
					// Only the first type-5 relationship in input order contributes a TermId, so
					// termCount is never more than 1.
					break;
				}
			}
		}

		// Process Has information
		if (labelCount > 0) {
			// Has values are enum ordinals, so reordering or inserting LuceneFields.Has constants
			// changes their meaning for documents already in the index.
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.LABEL.ordinal()));
		}
		if (stewardCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.STEWARD.ordinal()));
		}
		if (semanticTypeCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.SEMANTIC_TYPE.ordinal()));
		}
		if (endorsementCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.ENDORSEMENT.ordinal()));
		}
		if (certificationCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.CERTIFICATION.ordinal()));
		}
		if (warningCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.WARNING.ordinal()));
		}
		if (commentCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.COMMENT.ordinal()));
		}
		if (customAttributeCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.CUSTOM_ATTRIBUTE.ordinal()));
		}
		if (termCount > 0) {
			document.add(new SortedNumericDocValuesField("Has",
					LuceneFields.Has.TERM.ordinal()));
		}

		// Add list of endorsement user ids
		if (endorsementUserIds.size() > 0) {
			for (Integer userId : endorsementUserIds) {
				document.add(new SortedNumericDocValuesField(
						"EndorsementUserIds", userId));
			}
		}

		// Add list of certification user ids
		if (certificationUserIds.size() > 0) {
			for (Integer userId : certificationUserIds) {
				document.add(new SortedNumericDocValuesField(
						"CertificationUserIds", userId));
			}
		}

		// Add list of warning user ids
		if (warningUserIds.size() > 0) {
			for (Integer userId : warningUserIds) {
				document.add(new SortedNumericDocValuesField(
						"WarningUserIds", userId));
			}
		}

		// Add list of comment user ids
		if (commentUserIds.size() > 0) {
			for (Integer userId : commentUserIds) {
				document.add(new SortedNumericDocValuesField(
						"CommentUserIds", userId));
			}
		}

		// Index the document for this entity
		try {
			// addDocument always appends. Documents already indexed for the same Id are not
			// removed here, so indexing an entity twice leaves two documents.
			LuceneIndex.getWriter().addDocument(document);
		} catch (IOException e) {
			// The cause is kept so the underlying Lucene I/O failure stays visible to callers.
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Indexes the given attribute property into the document
	 *
	 * @param fieldNames
	 *            - complete set of all indexed field names, added to while
	 *            processing
	 * @param document
	 *            - document being composed for indexing
	 * @param property
	 *            - the attribute property to be indexed
	 */
	private void addAttributeFields(Set<String> fieldNames, Document document,
			IndexProperty property) {
		// If the attribute is a documentation one, we need to
		// strip out the HTML tags and index the remaining text.
		if (property
				.getBusinessType() == GlossaryConstants.DOCUMENTATION) {
			// Index the value as text such that it is search
			document.add(new Field(
					LuceneFields.getAttributeFieldName(
							property.getBusinessType()),
					getHtmlNormalizedValue(property.getValue(), false),
					otherFieldType));

			// Index the value as a filter so we can perform full string lookup
			// in searching
			document
					.add(new Field(
							LuceneFields
							.getAttributeFilterFieldName(
									property.getBusinessType()),
							getHtmlNormalizedValue(property.getValue(), true),
							otherFieldType));

		} else if (property
				.getBusinessType() == GlossaryConstants.TERM__ABBREVIATION
				|| property
				.getBusinessType() == GlossaryConstants.TERM__ALT_ABBREVIATION) {
			// split never returns null. "SQL, DB" yields the filter values "sql" and "db". An
			// empty value yields one empty item, and "a,,b" yields an empty middle item.
			String abbreviations[] =
					property.getValue().split(",");
			StringBuilder sb = new StringBuilder();
			if (abbreviations != null && abbreviations.length > 0) {
				for (String abr : abbreviations) {
					// Index the value as a filter so we can match full string in
					// searching
					document.add(new SortedSetDocValuesField(
							LuceneFields
							.getAttributeFilterFieldName(
									property.getBusinessType()),
							new BytesRef(abr.trim().toLowerCase())));

					sb.append(" " + LuceneFields
							.getTextValue(abr.trim(), true));
				}
				// Index the value also as text for full text searching
				document.add(new Field(
						LuceneFields.getAttributeFieldName(
								property.getBusinessType()),
						LuceneFields.getTextValue(sb.toString(), false),
						otherFieldType));
			}
		} else {
			// Index the value as a filter so we can match full string or do
			// range query in searching
			document.add(new Field(
					LuceneFields.getAttributeFilterFieldName(
							property.getBusinessType()),
					LuceneFields.getTextValue(property.getValue(), true),
					otherFieldType));
			// Additionally, check to see whether this attribute is a
			// searchable one
			// If it is, add to index as full text
			RepositoryProfile profile = RepositoryProfiles
					.getProfile(MIRProfileId.getProfileId(property.getBusinessType()));
			// With no profile for this business type, the value is indexed only as a filter, never
			// as full text.
			if (profile != null) {
				for (Integer id : profile.getSearchableAttributeIds()) {
					if (id.intValue() == property.getBusinessType()) {
						// Can be used in full text search
						document.add(new Field(LuceneFields.getAttributeFieldName(
								property.getBusinessType()),
								LuceneFields.getTextValue(property.getValue(), false),
								otherFieldType));
						break;
					}
				}
			}
		}

		// The filter field name is recorded for every branch above, including when a profile makes
		// the value searchable as full text.
		fieldNames.add(LuceneFields.getAttributeFilterFieldName(
				property.getBusinessType()));
	}

	/**
	 * Indexes the given UDP property into the document
	 *
	 * @param fieldNames
	 *            - complete set of all indexed field names, added to while
	 *            processing
	 * @param udpsBuilder
	 *            - string containing the complete set of all UDP values used
	 *            for general purpose searching, value appended to while
	 *            processing
	 * @param document
	 *            - document being composed for indexing
	 * @param property
	 *            - the UDP property to be indexed
	 */
	private void addUdpAttributeFields(Set<String> fieldNames,
			StringBuilder udpsBuilder, Document document,
			IndexProperty property) {
		// A UDP with an empty name adds nothing, not even to the combined UdpsText.
		if (property.getName().isEmpty() == false) {
			udpsBuilder.append(" "
					+ LuceneFields.getTextValue(property.getValue(), true));
			document.add(new Field(
					LuceneFields
					.getUdpFilterFieldName(property.getName()),
					LuceneFields.getTextValue(property.getValue(), true),
					otherFieldType));
			fieldNames.add(LuceneFields
					.getUdpFilterFieldName(property.getName()));
		}
	}

	/**
	 * Indexes the given custom attribute property into the document
	 *
	 * @param fieldNames
	 *            - complete set of all indexed field names, added to while
	 *            processing
	 * @param customAttrsBuilder
	 *            - string containing the complete set of all custom attribute
	 *            values used for general purpose searching, value appended to
	 *            while processing
	 * @param document
	 *            - document being composed for indexing
	 * @param property
	 *            - the custom attribute property to be indexed
	 * @throws AuthenticationException
	 *             - indicates problem with given credentials
	 * @throws AuthorizationException
	 *             - indicates inadequate authorization for the action
	 * @throws ServiceException
	 *             - indicates the custom attribute could not be retrieved
	 */
	private void addCustomAttributeFields(Set<String> fieldNames,
			StringBuilder customAttrsBuilder, Document document,
			IndexProperty property)
					throws AuthenticationException, AuthorizationException,
					ServiceException {
		int attributeId = property.getBusinessType();
		String attributeValue = property.getValue();
		CustomAttribute attribute = search.getCustomAttribute(attributeId);
		// An unknown attribute id indexes nothing and adds no entry to AllFieldNames.
		if (attribute != null) {
			switch (attribute.getDataType()) {
			case INTEGER:
				customAttrsBuilder.append(" "
						+ LuceneFields.getTextValue(attributeValue, true));
				try {
					// Only values that parse as an int get a point field for range queries. Values
					// such as "12.5" or " 12" fall back to an exact lowercase string under the
					// same name, and range queries on the point field will not find them.
					Integer intValue = Integer.valueOf(attributeValue);
					// Integer field used for range searching
					document.add(new IntPoint(LuceneFields
							.getCustomAttributeFilterFieldName(attributeId),
							new int[] { intValue }));
				} catch (NumberFormatException e) {
					// Not a valid integer, index as a plain string instead
					document.add(new StringField(LuceneFields
							.getCustomAttributeFilterFieldName(attributeId),
							LuceneFields.getStringValue(attributeValue)
							.toLowerCase(), Field.Store.NO));
				}
				break;

			// Dates are matched as lowercase strings, so range queries compare them as text, not
			// as time values.
			case ENUM:
			case DATE:
			case DATETIME:
				customAttrsBuilder.append(" "
						+ LuceneFields.getTextValue(attributeValue, true));
				// Filter field used for match and range searching
				document.add(new StringField(LuceneFields
						.getCustomAttributeFilterFieldName(attributeId),
						LuceneFields.getStringValue(attributeValue)
						.toLowerCase(), Field.Store.NO));
				break;

			case HTML:
				customAttrsBuilder.append(" "
						+ getHtmlNormalizedValue(attributeValue, true));
				// Index the value as a filter so we can perform full string
				// lookup in searching
				document.add(
						new Field(
								LuceneFields
								.getCustomAttributeFilterFieldName(
										attributeId),
								getHtmlNormalizedValue(attributeValue, true),
								otherFieldType));

				break;

			case MULTI_ENUM:
				String customAttributeValues[] =
						attributeValue.split("\u2028");
				if (customAttributeValues != null
						&& customAttributeValues.length > 0) {
					for (String listItem : customAttributeValues) {
						// Index the value as a filter so we can do full string
						// lookup in searching
						document
								.add(new SortedSetDocValuesField(
										LuceneFields
										.getCustomAttributeFilterFieldName(
												attributeId),
										new BytesRef(listItem.trim().toLowerCase())));

						customAttrsBuilder.append(" "
								+ LuceneFields
								.getTextValue(listItem.trim(), true));
					}
				}
				break;

			default:
				customAttrsBuilder.append(" "
						+ LuceneFields.getTextValue(attributeValue, true));
				// Filter field used for match searching
				document.add(new Field(LuceneFields
						.getCustomAttributeFilterFieldName(attributeId),
						LuceneFields.getTextValue(attributeValue, true),
						otherFieldType));
				break;

			}

			fieldNames.add(LuceneFields
					.getCustomAttributeFilterFieldName(attributeId));
		}
	}

	/**
	 * Given a html value, strip out the HTML tags and return the text
	 *
	 * @param html
	 *            - the HTML markup to normalize
	 * @param trim
	 *            - flag passed on to LuceneFields.getTextValue
	 * @return normalized text
	 */
	public static String getHtmlNormalizedValue(String html, boolean trim) {
		String normalizedString = html;

		// Jsoup drops tags and collapses whitespace. For example "<p>Hello <b>World</b></p>"
		// becomes "Hello World" before getTextValue runs.
		org.jsoup.nodes.Document doc = Jsoup.parse(html);
		if (doc != null) {
			normalizedString = doc.body().text();
		}
		return LuceneFields.getTextValue(normalizedString, trim);
	}
}
