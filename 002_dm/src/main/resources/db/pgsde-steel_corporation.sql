-- PostgreSQL (spring.datasource.pgsde.*): the mirror table named by pgsql.pgsde.gcwz. The dm part
-- copies the rows of the registered table steel_corporation into it; the numeric columns are the
-- ones the code writes as numbers, and the key takes the conflict of its upserts.
create table if not exists steel_corporation (
  id varchar(64) primary key,
  name varchar(255),
  longitude numeric,
  latitude numeric,
  estimated_capacity numeric,
  total_capacity numeric
);
