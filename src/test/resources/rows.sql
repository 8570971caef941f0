USE app_status;
INSERT INTO DBSetting VALUES ('APKInstaller', 'SURVEY', '127.0.0.1', 'apkinstaller', 'prj', 'prj', '127.0.0.1', 'apk', 'apk', '/');
INSERT INTO DBSetting VALUES ('APKInstaller', 'STOCK', '127.0.0.1', 'apkinstaller', 'prj', 'prj', '127.0.0.1', 'apk', 'apk', '/');
USE apkinstaller;
INSERT INTO Project_Data (Proj_Code, proj_name, APKName, Description, Version, Size, UploadDate, UploadTime) VALUES ('SURVEY', 'Field Survey', 'survey-1.0.apk', 'First release', '1.0', '2.1', '01/Dec/2026', '09:30:00AM');
INSERT INTO Project_Data (Proj_Code, proj_name, APKName, Description, Version, Size, UploadDate, UploadTime) VALUES ('SURVEY', 'Field Survey', 'survey-1.1.apk', 'Offline maps', '1.1', '2.4', '10/Dec/2026', '04:15:00PM');
INSERT INTO Project_Data (Proj_Code, proj_name, APKName, Description, Version, Size, UploadDate, UploadTime) VALUES ('STOCK', 'Stock Count', 'stock-2.0.apk', 'Barcode scanning', '2.0', '3.0', '12/Dec/2026', '11:00:00AM');
INSERT INTO Project_Data (Proj_Code, proj_name, APKName, Description, Version, Size, UploadDate, UploadTime) VALUES ('RETIRED', 'Retired Tool', 'retired-1.0.apk', 'Last release', '1.0', '1.2', '02/Jan/2026', '10:00:00AM');
