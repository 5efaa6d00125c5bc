-- Tables of the dm part (MariaDB / MySQL).

create table if not exists dm_category (
  id varchar(255) not null,
  name varchar(255),
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_datasource (
  id varchar(255) not null,
  name varchar(255),
  type varchar(255),
  server varchar(255),
  port varchar(255),
  service varchar(255),
  username varchar(255),
  password varchar(255),
  status int,
  category_id varchar(255),
  created_by varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_log (
  id varchar(255) not null,
  datasource_id varchar(255),
  table_id varchar(255),
  table_name varchar(255),
  table_meta_id varchar(255),
  table_meta_name varchar(255),
  operator varchar(255),
  operate_type varchar(255),
  operate_time datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_intelligent_data (
  id varchar(255) not null,
  name varchar(255),
  data_type varchar(255),
  options longtext,
  category_id varchar(255),
  category_name varchar(255),
  created_by varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_table (
  id varchar(255) not null,
  name varchar(255),
  data_table_name varchar(255),
  data_table_primary_key varchar(255),
  datasource_id varchar(255),
  description varchar(255),
  table_type varchar(255),
  is_create varchar(255),
  readonly int,
  locking int,
  status int,
  flag varchar(255),
  created_by varchar(255),
  created_date datetime,
  modified_by varchar(255),
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_table_metadata (
  id varchar(255) not null,
  table_id varchar(255),
  field_name varchar(255),
  data_column_name varchar(255),
  field_type varchar(255),
  field_length varchar(255),
  description varchar(255),
  is_primarykey varchar(255),
  is_key_field varchar(255),
  is_show varchar(255),
  locking varchar(255),
  status int,
  order_id varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_view_expr (
  id varchar(255) not null,
  view_id varchar(255),
  join_object_type varchar(255),
  join_object_id varchar(255),
  join_type varchar(255),
  join_expr_value longtext,
  join_expr_text longtext,
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_view (
  id varchar(255) not null,
  code varchar(255),
  name varchar(255),
  data_view_name varchar(255),
  description varchar(255),
  datasource_id varchar(255),
  primary_object_id varchar(255),
  primary_object_type varchar(255),
  table_type varchar(255),
  locking int,
  status int,
  order_id varchar(255),
  flag varchar(255),
  created_by varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists dm_view_metadata (
  id varchar(255) not null,
  view_id varchar(255),
  table_name varchar(255),
  field_name varchar(255),
  data_column_name varchar(255),
  field_type varchar(255),
  description varchar(255),
  is_key_field varchar(255),
  is_show varchar(255),
  locking varchar(255),
  status int,
  order_id varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id, view_id)
) default charset = utf8mb4;
