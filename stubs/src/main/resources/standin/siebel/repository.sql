-- Stand-in for the Siebel repository database: only the tables and columns siebel.sql reads,
-- with a few integration objects. Run by H2 (INIT=RUNSCRIPT); it may run again on each connect.
DROP TABLE IF EXISTS S_INT_FIELD;
DROP TABLE IF EXISTS S_INT_COMP;
DROP TABLE IF EXISTS S_INT_OBJ;
DROP TABLE IF EXISTS S_REPOSITORY;
CREATE TABLE S_REPOSITORY (ID INT PRIMARY KEY, NAME VARCHAR(75));
CREATE TABLE S_INT_OBJ (ID INT PRIMARY KEY, NAME VARCHAR(75), TAG VARCHAR(75), REP_ID INT);
CREATE TABLE S_INT_COMP (ID INT PRIMARY KEY, OBJ_ID INT, TAG VARCHAR(75));
CREATE TABLE S_INT_FIELD (ID INT PRIMARY KEY, COMP_ID INT, TAG VARCHAR(75));
INSERT INTO S_REPOSITORY VALUES (1, 'Main Repository'), (2, 'Test Repository');
INSERT INTO S_INT_OBJ VALUES (1, 'Account', 'ListOfAccount', 1), (2, 'First Rest', 'ListOfFirstRest', 1),
	(3, 'First Other', 'ListOfFirstOther', 2), (4, 'Contact', 'ListOfContact', 2);
INSERT INTO S_INT_COMP VALUES (1, 1, 'Account'), (2, 1, 'BusinessAddress'), (3, 2, 'Rest'),
	(4, 3, 'Other'), (5, 4, 'Contact');
INSERT INTO S_INT_FIELD VALUES (1, 1, 'Name'), (2, 1, 'Location'), (3, 2, 'City'), (4, 2, 'Country'),
	(5, 3, 'Code'), (6, 4, 'Code'), (7, 5, 'FirstName'), (8, 5, 'LastName');
