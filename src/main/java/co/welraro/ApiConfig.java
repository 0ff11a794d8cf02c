/*
 * Holds the API base URL as a mutable static string.
 */
package co.welraro;

public class ApiConfig {
    public static String baseUrl = "https://api.example";
}
