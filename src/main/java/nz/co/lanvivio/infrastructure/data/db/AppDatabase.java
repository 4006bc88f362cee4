package nz.co.lanvivio.infrastructure.data.db;

// DB file
public class AppDatabase {
}
