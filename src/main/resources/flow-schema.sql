-- Tables of the simple flow MyBatis-Plus storage: one per entity, named after it, columns in snake_case.
CREATE TABLE IF NOT EXISTS flow_template_entity (id VARCHAR(255) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS flow_template_context_entity (id VARCHAR(255) PRIMARY KEY, template_id VARCHAR(255), context_key VARCHAR(255), context_value TEXT, context_value_class VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_template_edge_entity (id VARCHAR(255) PRIMARY KEY, template_id VARCHAR(255), start_id VARCHAR(255), next_id VARCHAR(255), type VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_node_entity (id VARCHAR(255) PRIMARY KEY, name VARCHAR(255), alias VARCHAR(255), candidate VARCHAR(255), type VARCHAR(255), flow_handlers TEXT, flow_selector VARCHAR(255), flow_candidate_selector VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_instance_entity (id VARCHAR(255) PRIMARY KEY, template_id VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_instance_context_entity (id VARCHAR(255) PRIMARY KEY, instance_id VARCHAR(255), context_key VARCHAR(255), context_value TEXT, context_value_class VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_instance_current_node_instance_entity (id VARCHAR(255) PRIMARY KEY, instance_id VARCHAR(255), node_instance_id VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_instance_edge_entity (id VARCHAR(255) PRIMARY KEY, instance_id VARCHAR(255), start_id VARCHAR(255), next_id VARCHAR(255), type VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_instance_node_entity (id VARCHAR(255) PRIMARY KEY, instance_id VARCHAR(255), name VARCHAR(255), alias VARCHAR(255), candidate VARCHAR(255), type VARCHAR(255), flow_handlers TEXT, flow_selector VARCHAR(255), flow_candidate_selector VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_instance_node_instance_entity (id VARCHAR(255) PRIMARY KEY, instance_id VARCHAR(255), node_instance_id VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_history_entity (id VARCHAR(255) PRIMARY KEY, instance_id VARCHAR(255), node_instance_id VARCHAR(255), prev_id VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_history_form_entity (id VARCHAR(255) PRIMARY KEY, history_id VARCHAR(255), form_key VARCHAR(255), form_value TEXT, form_value_class VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_node_instance_entity (id VARCHAR(255) PRIMARY KEY, node_id VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_node_instance_prev_entity (id VARCHAR(255) PRIMARY KEY, node_instance_id VARCHAR(255), prev_node_instance_id VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_node_instance_global_form_entity (id VARCHAR(255) PRIMARY KEY, node_instance_id VARCHAR(255), form_key VARCHAR(255), form_value TEXT, form_value_class VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_node_instance_form_entity (id VARCHAR(255) PRIMARY KEY, node_instance_id VARCHAR(255), approver VARCHAR(255), form_key VARCHAR(255), form_value TEXT, form_value_class VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_node_instance_approver_entity (id VARCHAR(255) PRIMARY KEY, node_instance_id VARCHAR(255), approver VARCHAR(255));
CREATE TABLE IF NOT EXISTS flow_node_instance_origin_approver_entity (id VARCHAR(255) PRIMARY KEY, node_instance_id VARCHAR(255), approver VARCHAR(255));
