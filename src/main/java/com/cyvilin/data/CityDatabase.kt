/*
 * Looks up cities in a fixed in-memory table in three ways: by exact display string, by name
 * ignoring case for the Hebrew label, and by closeness to a coordinate pair. findNearest measures
 * each entry with the haversine distance in distanceKm and keeps the smallest, so it returns some
 * city however far the point lies from all of them.
 */
package com.cyvilin.data

/** The cities the user can pick for zmanim, with their coordinates, and the nearest of them. */
object CityDatabase {
    /**
     * Latitudes are signed degrees north and longitudes degrees east, so southern and western
     * cities such as Buenos Aires carry negatives. Order counts: the lookups take the first match,
     * and minBy keeps the first of equal distances. The list must stay non-empty, or findNearest
     * throws.
     */
    val cities: List<CityData> = listOf(
        CityData("Jerusalem", "Israel", 31.7683, 35.2137, "ירושלים"),
        CityData("Tel Aviv", "Israel", 32.0853, 34.7818, "תל אביב"),
        CityData("Haifa", "Israel", 32.7940, 34.9896, "חיפה"),
        CityData("Beersheba", "Israel", 31.2518, 34.7913, "באר שבע"),
        CityData("Bnei Brak", "Israel", 32.0809, 34.8338, "בני ברק"),
        CityData("Safed", "Israel", 32.9646, 35.4960, "צפת"),
        CityData("Tiberias", "Israel", 32.7922, 35.5312, "טבריה"),
        CityData("Eilat", "Israel", 29.5577, 34.9519, "אילת"),
        CityData("Netanya", "Israel", 32.3215, 34.8532, "נתניה"),
        CityData("Ashdod", "Israel", 31.8014, 34.6435, "אשדוד"),
        CityData("New York", "USA", 40.7128, -74.0060, "ניו יורק"),
        CityData("Brooklyn", "USA", 40.6782, -73.9442, "ברוקלין"),
        CityData("Lakewood", "USA", 40.0821, -74.2097, "לייקווד"),
        CityData("Boston", "USA", 42.3601, -71.0589, "בוסטון"),
        CityData("Baltimore", "USA", 39.2904, -76.6122, "בולטימור"),
        CityData("Chicago", "USA", 41.8781, -87.6298, "שיקגו"),
        CityData("Miami", "USA", 25.7617, -80.1918, "מיאמי"),
        CityData("Los Angeles", "USA", 34.0522, -118.2437, "לוס אנג'לס"),
        CityData("Toronto", "Canada", 43.6532, -79.3832, "טורונטו"),
        CityData("Montreal", "Canada", 45.5017, -73.5673, "מונטריאול"),
        CityData("Mexico City", "Mexico", 19.4326, -99.1332, "מקסיקו סיטי"),
        CityData("Buenos Aires", "Argentina", -34.6037, -58.3816, "בואנוס איירס"),
        CityData("São Paulo", "Brazil", -23.5505, -46.6333, "סאו פאולו"),
        CityData("London", "UK", 51.5074, -0.1278, "לונדון"),
        CityData("Manchester", "UK", 53.4808, -2.2426, "מנצ'סטר"),
        CityData("Paris", "France", 48.8566, 2.3522, "פריז"),
        CityData("Antwerp", "Belgium", 51.2194, 4.4025, "אנטוורפן"),
        CityData("Amsterdam", "Netherlands", 52.3676, 4.9041, "אמסטרדם"),
        CityData("Zurich", "Switzerland", 47.3769, 8.5417, "ציריך"),
        CityData("Berlin", "Germany", 52.5200, 13.4050, "ברלין"),
        CityData("Vienna", "Austria", 48.2082, 16.3738, "וינה"),
        CityData("Rome", "Italy", 41.9028, 12.4964, "רומא"),
        CityData("Moscow", "Russia", 55.7558, 37.6173, "מוסקבה"),
        CityData("Kyiv", "Ukraine", 50.4501, 30.5234, "קייב"),
        CityData("Istanbul", "Turkey", 41.0082, 28.9784, "איסטנבול"),
        CityData("Johannesburg", "South Africa", -26.2041, 28.0473, "יוהנסבורג"),
        CityData("Sydney", "Australia", -33.8688, 151.2093, "סידני"),
        CityData("Melbourne", "Australia", -37.8136, 144.9631, "מלבורן"),
    )

    /** The city whose "name, country" is [name]. */
    fun findByDisplayName(name: String): CityData? = cities.firstOrNull { it.getDisplayName() == name }

    /** The listed city nearest to the point, by great-circle distance. */
    fun findNearest(lat: Double, lng: Double): CityData = cities.minBy { distanceKm(lat, lng, it.latitude, it.longitude) }

    /** The Hebrew name of a city given by name or display name; the name itself when unknown. */
    fun hebrewNameFor(name: String): String =
        (findByDisplayName(name) ?: cities.firstOrNull { it.name.equals(name, true) })?.getDisplayNameHe() ?: name

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km; Jerusalem to Tel Aviv works
     * out to roughly 54 km. findNearest only compares results, so the radius never changes which
     * city wins.
     */
    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        // a is the squared half-chord: 0 for the same point and 1 for antipodes, where atan2(1, 0)
        // is π/2 and the result is about 20,015 km.
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }
}
