-- The repository tables and functions that the search statements read, on PostgreSQL.
-- It can be run again on the same database: it drops them first.
DROP TABLE IF EXISTS entity, relationship, attribute, audit_event, tag_model_object, user_tag, global_tag, stewards,
	mir_meta_attribute, mir_meta_class, mir_meta_association;
DROP SCHEMA IF EXISTS util CASCADE;

-- The objects of the models; system type 2 marks content, 4 its container.
CREATE TABLE entity (
	model_id INTEGER NOT NULL,
	object_id INTEGER NOT NULL,
	entity_type INTEGER NOT NULL DEFAULT 0,
	business_type INTEGER,
	system_type INTEGER NOT NULL DEFAULT 0,
	object_name VARCHAR(4000),
	PRIMARY KEY (model_id, object_id)
);

-- Links between objects; system type 1 is containment (source is the parent), 0 maps content.
CREATE TABLE relationship (
	src_model_id INTEGER NOT NULL,
	src_object_id INTEGER NOT NULL,
	dst_model_id INTEGER NOT NULL,
	dst_object_id INTEGER NOT NULL,
	system_type INTEGER NOT NULL,
	business_type INTEGER
);
CREATE INDEX relationship_dst ON relationship (dst_model_id, dst_object_id);

-- Attribute values of objects; system type 1 name, 2 physical name, 3 UDP (business type: the UDP
-- object), 4 native id, 7 description, 11 data type, 14 custom attribute (business type: its id),
-- 22 business name, 23 business description.
CREATE TABLE attribute (
	model_id INTEGER NOT NULL,
	object_id INTEGER NOT NULL,
	system_type INTEGER NOT NULL,
	business_type INTEGER NOT NULL DEFAULT 0,
	val TEXT NOT NULL
);
CREATE INDEX attribute_object ON attribute (model_id, object_id);

CREATE TABLE audit_event (
	model_id INTEGER NOT NULL,
	object_id INTEGER NOT NULL,
	time TIMESTAMP NOT NULL
);

-- Tags put on objects; tag type -3 label, -4 comment, -6 semantic type, -7 endorsement,
-- -8 warning, -9 certification; status is the TagStatus ordinal.
CREATE TABLE tag_model_object (
	model_id INTEGER NOT NULL,
	object_id INTEGER NOT NULL,
	tag_type INTEGER NOT NULL,
	tag_id INTEGER NOT NULL,
	status INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE user_tag (
	tag_id INTEGER NOT NULL,
	tag_type INTEGER NOT NULL,
	user_id INTEGER NOT NULL,
	text TEXT,
	PRIMARY KEY (tag_id, tag_type)
);

CREATE TABLE global_tag (
	tag_id INTEGER NOT NULL,
	tag_type INTEGER NOT NULL,
	PRIMARY KEY (tag_id, tag_type)
);

CREATE TABLE stewards (
	model_id INTEGER NOT NULL,
	object_id INTEGER NOT NULL,
	user_group_id INTEGER NOT NULL
);

-- The repository's own objects (model -1): classes, their attributes and the associations between them.
CREATE TABLE mir_meta_class (
	model_id INTEGER NOT NULL,
	class_id INTEGER NOT NULL,
	class_definition_id INTEGER NOT NULL,
	PRIMARY KEY (model_id, class_id)
);

CREATE TABLE mir_meta_attribute (
	model_id INTEGER NOT NULL,
	class_id INTEGER NOT NULL,
	system_type INTEGER NOT NULL,
	attribute_definition_id INTEGER NOT NULL,
	val TEXT NOT NULL
);

CREATE TABLE mir_meta_association (
	from_model_id INTEGER NOT NULL,
	from_class_id INTEGER NOT NULL,
	to_model_id INTEGER NOT NULL,
	to_class_id INTEGER NOT NULL,
	association_definition_id INTEGER NOT NULL,
	is_aggregation INTEGER NOT NULL DEFAULT 0
);

CREATE SCHEMA util;

-- NULL where the text is not an integer.
CREATE FUNCTION util.toInteger(v TEXT) RETURNS INTEGER AS $$
BEGIN
	RETURN v::INTEGER;
EXCEPTION WHEN others THEN
	RETURN NULL;
END
$$ LANGUAGE plpgsql IMMUTABLE;

-- NULL where the text is not a date.
CREATE FUNCTION util.toDate(v TEXT) RETURNS TIMESTAMP AS $$
BEGIN
	RETURN v::TIMESTAMP;
EXCEPTION WHEN others THEN
	RETURN NULL;
END
$$ LANGUAGE plpgsql IMMUTABLE;

-- -1, 0 or 1 as a is before, equal to or after b; NULL counts as the empty text.
CREATE FUNCTION util.compare(a TEXT, b TEXT) RETURNS INTEGER AS $$
	SELECT CASE WHEN COALESCE(a, '') = COALESCE(b, '') THEN 0 WHEN COALESCE(a, '') < COALESCE(b, '') THEN -1 ELSE 1 END
$$ LANGUAGE sql IMMUTABLE;
