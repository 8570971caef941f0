-- The tables that the app reads and never creates, in T-SQL.
-- The app creates its own two tables, APKInstaller_RegLap and
-- APKInstaller_DownloadDetails, in the project database.

-- The settings database (ClsDeclaration.mdb): a row for each project code, naming
-- the project database (SName, DBName, UName, Pwd) and the FTP server and folder
-- of its APKs (FTPApk, FTPApkUname, FTPApkPwd, ApkLink ending in a slash)
USE app_status;
CREATE TABLE DBSetting (
	PName nvarchar(50),
	prjCode nvarchar(50),
	SName nvarchar(100),
	DBName nvarchar(100),
	UName nvarchar(50),
	Pwd nvarchar(50),
	FTPApk nvarchar(100),
	FTPApkUname nvarchar(50),
	FTPApkPwd nvarchar(50),
	ApkLink nvarchar(200)
);

-- The project database: the APKs of each project code, the newest with the highest code
USE apkinstaller;
CREATE TABLE Project_Data (
	code int primary key identity,
	Proj_Code nvarchar(50),
	proj_name nvarchar(100),
	APKName nvarchar(200),
	Description nvarchar(1000),
	Version nvarchar(50),
	Size nvarchar(50),
	UploadDate nvarchar(50),
	UploadTime nvarchar(50)
);
