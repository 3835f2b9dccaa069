/*
 * Keeps the MySQL JDBC URL, user name and password as private static constants, alongside a log
 * tag; the constructor does nothing.
 */
package com.syrelix.angelgmedina.zanga;

public class jdbc {

    private static final String url = "jdbc:mysql://www.cartas.example/DB_NAME_PLACEHOLDER";

    private static final String user = "DB_USER_PLACEHOLDER";
    private static final String pass = "DB_PASSWORD_PLACEHOLDER";

    private static final String TAG = "jdbc";

    jdbc(){
            //Constructor vacio de la clase jdbc
    }
}
