-- Test repository: the repository itself (model -1), model 5 (Sales), configuration 8 and model 9.
INSERT INTO entity (model_id, object_id, entity_type, business_type, system_type, object_name) VALUES
	(5, 1, 100000001, NULL, 0, 'Sales'),
	(5, 2, 166000016, NULL, 0, 'CUSTOMER'),
	(5, 3, 166000002, NULL, 0, 'CUSTOMER_ID'),
	(5, 4, 166000002, NULL, 0, 'CUSTOMER_NAME'),
	(5, 5, 166000016, NULL, 0, 'ORDERS'),
	(5, 6, 0, NULL, 0, 'HIDDEN'),
	(5, 7, 0, 2000003, 0, 'CUSTOMER_10'),
	(5, 8, 166000002, NULL, 0, 'CUSTOMER_9'),
	(5, 20, 0, NULL, 0, 'Owner'),
	(5, 90, 0, NULL, 2, 'content'),
	(5, 91, 0, NULL, 4, 'container'),
	(8, 1, 302000001, NULL, 0, 'Release 1'),
	(8, 2, 302000002, NULL, 0, 'Sales version'),
	(8, 3, 302000002, NULL, 0, 'Customer'),
	(9, 1, 100000001, NULL, 0, 'Inventory'),
	(9, 2, 166000016, NULL, 0, 'STOCK');

INSERT INTO relationship (src_model_id, src_object_id, dst_model_id, dst_object_id, system_type, business_type) VALUES
	(5, 1, 5, 2, 1, 1), (5, 2, 5, 3, 1, 1), (5, 2, 5, 4, 1, 1), (5, 1, 5, 5, 1, 1), (5, 1, 5, 7, 1, 1), (5, 2, 5, 8, 1, 1),
	(5, 90, 5, 2, 0, NULL), (5, 91, 5, 90, 1, NULL),
	(8, 1, 8, 2, 1, 1), (9, 1, 9, 2, 1, 1);

INSERT INTO attribute (model_id, object_id, system_type, business_type, val) VALUES
	(5, 1, 1, 0, 'Ignored model name'), (5, 1, 7, 0, 'Ignored model description'),
	(5, 2, 1, 0, 'Customer'), (5, 2, 2, 0, 'CUSTOMER_T'), (5, 2, 7, 0, 'People who buy our products'),
	(5, 2, 4, 0, 'db.sales.customer'), (5, 2, 22, 0, 'Client'), (5, 2, 3, 20, 'Sales team'),
	(5, 2, 14, 900, '42'), (5, 2, 14, 901, E'Gold\u2028Silver'), (5, 2, 14, 902, '<p>Hello <b>World</b></p>'),
	(5, 2, 14, 903, 'high'), (5, 2, 0, 166000100, 'Revenue owner'),
	(5, 2, 0, 2000011, '<p>Glossary <i>notes</i></p>'), (5, 2, 0, 2000012, 'SQL, DB'),
	(5, 3, 1, 0, 'customer_id'), (5, 3, 11, 0, 'INTEGER'), (5, 3, 7, 0, 'Key of a customer'),
	(5, 4, 1, 0, 'Customer Name'), (5, 4, 11, 0, 'VARCHAR(100)'), (5, 4, 22, 0, 'Buyer'),
	(5, 5, 1, 0, 'Orders'), (5, 5, 7, 0, 'Orders placed by a customer'),
	(5, 6, 1, 0, 'Hidden customer'),
	(5, 7, 1, 0, 'Customer 10'), (5, 7, 22, 0, 'Account'),
	(5, 8, 1, 0, 'Customer 9'),
	(5, 90, 6, 0, 'abcdef01'), (5, 91, 6, 0, '77'),
	(8, 1, 1, 0, 'Ignored release name'), (8, 2, 1, 0, 'Sales version'), (8, 3, 1, 0, 'Customer'),
	(9, 1, 7, 0, 'Inventory model'), (9, 2, 1, 0, 'Stock');

INSERT INTO audit_event (model_id, object_id, time) VALUES
	(5, 2, '2026-01-02 03:04:05'), (8, 2, '2026-03-03 00:00:00'), (-1, 8, '2026-04-04 00:00:00');

INSERT INTO user_tag (tag_id, tag_type, user_id, text) VALUES
	(1, -7, 7, 'Trusted source'), (2, -9, 8, 'Certified by finance'), (3, -8, 7, 'Check totals'),
	(4, -4, 9, 'Nice table'), (5, -7, 9, 'Rejected praise'), (6, -7, 8, 'Good one');
INSERT INTO global_tag (tag_id, tag_type) VALUES (31, -3), (50, -6);
INSERT INTO tag_model_object (model_id, object_id, tag_type, tag_id, status) VALUES
	(5, 2, -7, 1, 1), (5, 2, -9, 2, 1), (5, 2, -8, 3, 1), (5, 2, -4, 4, 1), (5, 2, -3, 31, 1), (5, 2, -6, 50, 1),
	(5, 5, -7, 5, 2), (5, 4, -7, 6, 1), (-1, 10, -3, 31, 1);
INSERT INTO stewards (model_id, object_id, user_group_id) VALUES (5, 2, 40);

-- The repository: root 1 holds folder 10, which holds the versions 50 (model 5) and 60 (configuration 8).
INSERT INTO mir_meta_class (model_id, class_id, class_definition_id) VALUES
	(-1, 1, 156), (-1, 10, 157), (-1, 50, 168), (-1, 60, 169);
INSERT INTO mir_meta_association (from_model_id, from_class_id, to_model_id, to_class_id, association_definition_id, is_aggregation) VALUES
	(-1, 1, -1, 10, 890, 1), (-1, 10, -1, 50, 893, 1), (-1, 10, -1, 60, 893, 1),
	(-1, 50, -1, 5, 395, 0), (-1, 60, -1, 8, 395, 0);
INSERT INTO mir_meta_attribute (model_id, class_id, system_type, attribute_definition_id, val) VALUES
	(-1, 1, 1, 174, 'Repository'), (-1, 10, 1, 174, 'Finance'), (-1, 10, 7, 65, 'Finance folder'),
	(-1, 50, 1, 174, 'Sales'), (-1, 50, 7, 65, 'Sales warehouse model'), (-1, 60, 1, 174, 'Release 1'),
	(-1, 5, 0, 264, '2025-05-05');
