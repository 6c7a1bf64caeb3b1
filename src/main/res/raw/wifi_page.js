// The listing page's own functions; requests go to the current folder's path with ?act=...
function request(act, path, extra) {
    return fetch(location.pathname + '?act=' + act + '&file=' + encodeURIComponent(path) + (extra || ''));
}

function goToURL(url, act) {
    if (act === 'delete') {
        request('delete', url).then(function () { location.reload(); });
    } else {
        location.href = url;
    }
}

function modal(id) {
    return bootstrap.Modal.getOrCreateInstance(document.getElementById(id));
}

function displayRenamePopup(path) {
    document.getElementById('renameFileModal').dataset.path = path;
    document.getElementById('renameFileName').value = path.substring(path.lastIndexOf('/') + 1);
    document.getElementById('fileNameError').textContent = '';
    modal('renameFileModal').show();
}

function renameFileReq() {
    var name = document.getElementById('renameFileName').value.trim();
    if (name === '') {
        document.getElementById('fileNameError').textContent = 'Enter a name';
        return;
    }
    var path = document.getElementById('renameFileModal').dataset.path;
    request('rename', path, '&name=' + encodeURIComponent(name)).then(function () { location.reload(); });
}

function showZipStatus(status) {
    var percent = status.totalFiles ? Math.round(status.zippedFiles * 100 / status.totalFiles) : 0;
    document.getElementById('zipProgress').style.width = percent + '%';
    document.getElementById('zipFileNameLbl').textContent = status.file;
    document.getElementById('zipFileSizeLbl').textContent = status.zippedFiles + ' of ' + status.totalFiles + ' files';
}

function zip(path) {
    document.getElementById('zipPopupTitle').textContent = 'Zip';
    document.getElementById('zipPath').value = path;
    modal('zipPopupParent').show();
    var poll = setInterval(function () {
        fetch(location.pathname + '?act=zipStatus').then(function (response) {
            return response.ok ? response.json() : null;
        }).then(function (status) {
            if (status) showZipStatus(status);
        }).catch(function () {});
    }, 500);
    request('zip', path).then(function (response) {
        return response.text();
    }).then(function (text) {
        clearInterval(poll);
        try { showZipStatus(JSON.parse(text)); } catch (e) {}
        setTimeout(function () { location.reload(); }, 500);
    });
}

function hidePopup() {
    ['staticBackdrop', 'zipPopupParent', 'renameFileModal'].forEach(function (id) { modal(id).hide(); });
}
