# Queries on the Siebel repository tables, read as a Properties file.
# The integration objects: object name, then repository name.
GET_INTEG_OBJS=SELECT O.NAME, R.NAME FROM S_INT_OBJ O JOIN S_REPOSITORY R ON R.ID = O.REP_ID ORDER BY O.NAME
# The fields of one integration object (parameter: its name), by component: object tag,
# component tag, field tag.
GET_INTEG_OBJ_FIELDS=SELECT O.TAG, C.TAG, F.TAG FROM S_INT_OBJ O \
	JOIN S_INT_COMP C ON C.OBJ_ID = O.ID JOIN S_INT_FIELD F ON F.COMP_ID = C.ID \
	WHERE O.NAME = ? ORDER BY C.ID, F.ID
