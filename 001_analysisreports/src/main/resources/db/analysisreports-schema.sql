-- Tables of the analysisreports part (MariaDB / MySQL).

create table if not exists ar_category (
  id varchar(255) not null,
  category_index varchar(255),
  status int,
  order_id varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists ar_document_chapter (
  id varchar(255) not null,
  parent_id varchar(255),
  document_id varchar(255),
  name varchar(255),
  content longtext,
  order_id varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists ar_document_chapter_template (
  id varchar(255) not null,
  parent_id varchar(255),
  document_template_id varchar(255),
  name varchar(255),
  content longtext,
  order_id varchar(255),
  status varchar(255),
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists ar_document (
  id varchar(255) not null,
  title varchar(255),
  category_id varchar(255),
  category_index varchar(255),
  document_template_id varchar(255),
  status int,
  object_status varchar(255),
  account_name varchar(255),
  proofreader varchar(255),
  reviewer varchar(255),
  is_push varchar(255),
  publish_date datetime,
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists ar_document_template (
  id varchar(255) not null,
  title varchar(255),
  category_id varchar(255),
  category_index varchar(255),
  status int,
  created_date datetime,
  modified_date datetime,
  primary key (id)
) default charset = utf8mb4;

create table if not exists me_config (
  id varchar(255) not null,
  name varchar(255),
  value varchar(255),
  primary key (id)
) default charset = utf8mb4;

create table if not exists t_sys_user (
  user_id varchar(255) not null,
  user_name varchar(255),
  nick_name varchar(255),
  password varchar(255),
  code varchar(255),
  state int,
  mobile varchar(255),
  description varchar(255),
  home_url varchar(255),
  create_date datetime,
  modify_date datetime,
  login_date datetime,
  primary key (user_id)
) default charset = utf8mb4;

create table if not exists t_sys_user_qingtui (
  uid varchar(255) not null,
  userid varchar(255),
  openid varchar(255),
  name varchar(255),
  avatar varchar(255),
  comment varchar(255),
  guest varchar(255),
  mail varchar(255),
  mobile varchar(255),
  orgid varchar(255),
  role varchar(255),
  status varchar(255),
  primary key (uid)
) default charset = utf8mb4;
