-- A small repository for the example: model 3 (Sales DW) with two tables and their columns, an endorsement
-- and a steward. Load it after src/main/resources/mir-postgresql.sql.
INSERT INTO entity (model_id, object_id, entity_type, business_type, system_type, object_name) VALUES
	(3, 1, 100000001, NULL, 0, 'Sales DW'),
	(3, 2, 166000016, NULL, 0, 'CUSTOMER'),
	(3, 3, 166000002, NULL, 0, 'CUSTOMER_ID'),
	(3, 4, 166000002, NULL, 0, 'CUSTOMER_NAME'),
	(3, 5, 166000016, NULL, 0, 'ORDERS'),
	(3, 6, 166000002, NULL, 0, 'ORDER_ID'),
	(3, 7, 166000002, NULL, 0, 'CUSTOMER_ID');

INSERT INTO relationship (src_model_id, src_object_id, dst_model_id, dst_object_id, system_type, business_type) VALUES
	(3, 1, 3, 2, 1, 1), (3, 2, 3, 3, 1, 1), (3, 2, 3, 4, 1, 1), (3, 1, 3, 5, 1, 1), (3, 5, 3, 6, 1, 1), (3, 5, 3, 7, 1, 1);

INSERT INTO attribute (model_id, object_id, system_type, business_type, val) VALUES
	(3, 1, 7, 0, 'Sales data warehouse'),
	(3, 2, 1, 0, 'Customer'), (3, 2, 2, 0, 'CUSTOMER'), (3, 2, 7, 0, 'People and companies who buy from us'),
	(3, 3, 1, 0, 'Customer Id'), (3, 3, 2, 0, 'CUSTOMER_ID'), (3, 3, 7, 0, 'Key of a customer'),
	(3, 4, 1, 0, 'Customer Name'), (3, 4, 2, 0, 'CUSTOMER_NAME'), (3, 4, 7, 0, 'Full name of a customer'),
	(3, 5, 1, 0, 'Orders'), (3, 5, 2, 0, 'ORDERS'), (3, 5, 7, 0, 'Orders placed by customers'),
	(3, 6, 1, 0, 'Order Id'), (3, 6, 2, 0, 'ORDER_ID'), (3, 6, 7, 0, 'Key of an order'),
	(3, 7, 1, 0, 'Customer Id'), (3, 7, 2, 0, 'CUSTOMER_ID'), (3, 7, 7, 0, 'The customer who placed the order');

-- user 7 endorses the Customer table; group 40 is its steward
INSERT INTO user_tag (tag_id, tag_type, user_id, text) VALUES (1, -7, 7, 'Reviewed with finance');
INSERT INTO tag_model_object (model_id, object_id, tag_type, tag_id, status) VALUES (3, 2, -7, 1, 1);
INSERT INTO stewards (model_id, object_id, user_group_id) VALUES (3, 2, 40);

-- the model's name in the repository
INSERT INTO mir_meta_association (from_model_id, from_class_id, to_model_id, to_class_id, association_definition_id, is_aggregation) VALUES
	(-1, 30, -1, 3, 395, 0);
INSERT INTO mir_meta_attribute (model_id, class_id, system_type, attribute_definition_id, val) VALUES
	(-1, 30, 1, 174, 'Sales DW');
