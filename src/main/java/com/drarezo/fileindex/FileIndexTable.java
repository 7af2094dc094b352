/*
 * Holds the table name and column names of the file index table, used as keys in ContentValues and
 * in where clauses by the database helper.
 */
package com.drarezo.fileindex;

public class FileIndexTable {
		public static final String TABLE_FILE_INDEX = "fileIndex";
		
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String SIZE = "size";
		public static final String PATH = "path";
		public static final String TYPE = "type";
		public static final String IGNORE_CASE_NAME = "ignoreCaseName";
		public static final String SUFFIX = "suffix";
		public static final String MIME_TYPE = "mimeType";
		public static final String SOURCE = "source";
		public static final String THUM = "thum";
		public static final String UPDATE_TIME = "updateTime";
		public static final String CREATE_TIME = "createTime";
}
